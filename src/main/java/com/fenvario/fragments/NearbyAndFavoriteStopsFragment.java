/*
 * Hosts two tabs in a wrap-content pager linked to a tab strip: nearby stops on page 0 and
 * favorite stops on page 1. The adapter creates pages through the child fragment manager and finds
 * them again by the pager's tag scheme. onScreen forwards to the favorites page when that page
 * exists. The ScreenAction icon is 0 and performAction does nothing.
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
import com.fenvario.utils.ScreenAction;

public class NearbyAndFavoriteStopsFragment extends Fragment implements ScreenAction  {


    public NearbyAndFavoriteStopsFragment() {}

    public static NearbyAndFavoriteStopsFragment newInstance() {
        NearbyAndFavoriteStopsFragment fragment = new NearbyAndFavoriteStopsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_and_favorite_routes, container, false);
        return view;
    }

    /**
     * Stays null until onViewCreated runs; onScreen checks for null before using it.
     */
    private TabsPagerAdapter sectionsPagerAdapter;


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final WrapContentViewPager wrapContentViewPager = (WrapContentViewPager) view.findViewById(R.id.viewer);
        // Uses the child fragment manager so the page fragments belong to this fragment;
        // getRegisteredFragment searches the same manager.
        sectionsPagerAdapter = new NearbyAndFavoriteStopsFragment.TabsPagerAdapter(getChildFragmentManager());
        wrapContentViewPager.setAdapter(sectionsPagerAdapter);
        wrapContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Remeasures after each page change so the wrap-content pager's height fits the
                // newly selected page.
                wrapContentViewPager.reMeasureCurrentPage(wrapContentViewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(wrapContentViewPager);

    }

    @Override
    public void onScreen() {
        // Page 1 may not be created yet, hence the null check; the cast requires that page's
        // fragment to implement ScreenAction.
        if(sectionsPagerAdapter != null && sectionsPagerAdapter.getRegisteredFragment(1) != null) {
            ((ScreenAction) sectionsPagerAdapter.getRegisteredFragment(1)).onScreen();
        }
    }

    @Override
    public int getActionIcon() {
        // Returns 0 rather than a drawable id; performAction below is empty.
        return 0;
    }

    @Override
    public void performAction() {
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 and 1 fall through and return null.
            switch (position) {
                case 0:
                    return NearbyStopsFragment.newInstance();
                case 1:
                    return FavoriteStopsFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.nearby_stops);
                case 1:
                    return getString(R.string.favorite_stops);
            }
            return null;
        }

        // The pager adapter tags its pages with the pager id and the page position
        public Fragment getRegisteredFragment(int pos) {
            // For example, position 1 looks up "android:switcher:" + the viewer id + ":1". The
            // result is null while that page has not been instantiated.
            return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewer + ":" + pos);
        }
    }
}
