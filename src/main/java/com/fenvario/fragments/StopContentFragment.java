/*
 * Shows one stop in two tabs of a ViewPager. The stop travels as JSON in the fragment arguments
 * and is rebuilt in onViewCreated, which attaches a pager adapter and links the tab bar to it. The
 * two pages are DeparturesFragment instances that differ only in their second flag, titled with
 * the departures and lines strings.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.R;
import com.fenvario.model.Stop;
import com.fenvario.utils.TransportUtils;
import com.google.firebase.crash.FirebaseCrash;

public class StopContentFragment extends Fragment {

    /**
     * Bundle key for the stop's JSON.
     */
    private static final String STOP = "STOP";

    private Stop stop;

    /**
     * If serialization fails, the key is left out, so onViewCreated hides the content.
     */
    public static StopContentFragment newInstance(Stop stop) {

        StopContentFragment fragment = new StopContentFragment();
        Bundle args = new Bundle();

        try {
            args.putString(STOP, TransportUtils.MAPPER.writeValueAsString(stop));
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            FirebaseCrash.report(e);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stop_content, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // A missing key or a failed read hides the content area instead of showing empty tabs.
        if (arguments.containsKey(STOP)) {
            try {
                stop = TransportUtils.MAPPER.readValue(arguments.getString(STOP), Stop.class);

                ViewPager viewPager = (ViewPager) view.findViewById(R.id.container);
                // The child fragment manager is used because the pages are nested inside this
                // fragment.
                viewPager.setAdapter(new DeparturesPagerAdapter(getChildFragmentManager(), stop));
                TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
                // Tabs are built from the adapter's count and page titles.
                tabLayout.setupWithViewPager(viewPager);

            } catch (Exception e) {
                FirebaseCrash.report(e);
                view.findViewById(R.id.main_content).setVisibility(View.GONE);
            }

        } else {
            view.findViewById(R.id.main_content).setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so getPageTitle can call the enclosing fragment's getString.
     */
    public class DeparturesPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private Stop stop;

        public DeparturesPagerAdapter(FragmentManager fragmentManager, Stop stop) {
            super(fragmentManager);
            this.stop = stop;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 differ only in the second flag; any other position yields null.
            switch (position) {
                case 0:
                    return DeparturesFragment.newInstance(stop, true, null, false, true);
                case 1:
                    return DeparturesFragment.newInstance(stop, false, null, false, true);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.departures);
                case 1:
                    return getString(R.string.lines);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 2;
        }
    }
}
