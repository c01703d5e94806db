/*
 * Shows the legs of one itinerary. newInstance serializes the RouteSearch into the arguments.
 * onViewCreated deserializes it, removes restored children and adds one RouteLegFragment per leg
 * into leg_container. If anything fails, the error is reported and main_content is hidden.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.R;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.model.Itinerary;
import com.fenvario.model.Leg;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

public class RouteContentFragment extends Fragment {
    private static final String ROUTE_SEARCH = "ROUTE_SEARCH";
    private RouteSearch routeSearch;


    public RouteContentFragment() {
    }

    public static RouteContentFragment newInstance(RouteSearch routeSearch) {
        RouteContentFragment fragment = new RouteContentFragment();
        Bundle bundle = new Bundle();
        try {
            // On failure the key is left out, so onViewCreated hides the content.
            bundle.putString(ROUTE_SEARCH, routeSearch.serialize());
        } catch (JsonProcessingException e) {
            FirebaseCrash.report(e);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_legs, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle.containsKey(ROUTE_SEARCH)) {
            try {
                // Any exception, including one from a missing itinerary or leg list, is reported
                // and falls through to hiding main_content.
                routeSearch = RouteSearch.deserialize(bundle.getString(ROUTE_SEARCH));
                Itinerary itinerary = routeSearch.getItinerary();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Legs restored with the view (after rotation) are replaced, so none shows twice.
                for (Fragment restored : getChildFragmentManager().getFragments()) {
                    transaction.remove(restored);
                }
                List<Leg> legs = itinerary.getLegs();
                // Only the final leg gets true. For example, with 3 legs only j = 2 is flagged.
                for (int j = 0; j < legs.size(); j++) {
                    Leg leg = legs.get(j);
                    transaction.add(R.id.leg_container, RouteLegFragment.newInstance(leg, j == legs.size() - 1));
                }
                // Removals and additions are applied together in one asynchronous commit.
                transaction.commit();

                // Skips the hide below once the legs were added.
                return;
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }
        }
        view.findViewById(R.id.main_content).setVisibility(View.GONE);
    }
}
