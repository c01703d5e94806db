/*
 * Shows favorite and recent routes as two tabs in a wrap-content pager linked to a tab strip. Each
 * page is a SelectedFavoriteFragment created with a different list type. Pages are created by the
 * adapter through the child fragment manager, and the pager is remeasured whenever a page is
 * selected.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.WrapContentViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.R;

public class RecentRoutesFragment extends Fragment {


    public RecentRoutesFragment() {}

    public static RecentRoutesFragment newInstance() {
        RecentRoutesFragment fragment = new RecentRoutesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the layout of the stops tabs, which must provide the viewer and tabs ids used
        // below.
        View view = inflater.inflate(R.layout.fragment_recent_and_favorite_routes, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final WrapContentViewPager wrapContentViewPager = (WrapContentViewPager) view.findViewById(R.id.viewer);
        // The adapter uses the child fragment manager, so the pages are nested under this
        // fragment.
        wrapContentViewPager.setAdapter(new RoutesPagerAdapter(getChildFragmentManager()));
        wrapContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Remeasures so the pager's height fits the selected page's content.
                wrapContentViewPager.reMeasureCurrentPage(wrapContentViewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(wrapContentViewPager);

    }

    public class RoutesPagerAdapter extends FragmentPagerAdapter {

        public RoutesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Favorites are on page 0 and recents on page 1, matching the titles in getPageTitle;
            // other positions return null.
            switch (position) {
                case 0:
                    return SelectedFavoriteFragment.newInstance(SelectedFavoriteFragment.RouteListType.FAVORITE_ROUTE);
                case 1:
                    return SelectedFavoriteFragment.newInstance(SelectedFavoriteFragment.RouteListType.RECENT_ROUTE);
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.favorite_routes);
                case 1:
                    return getString(R.string.recent_routes);
            }
            return null;
        }
    }
}
