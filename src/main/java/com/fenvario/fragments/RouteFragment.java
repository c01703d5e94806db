/*
 * Shows one itinerary as a summary card with start and end time, journey time, walking distance
 * and first transport departure, and lists one child fragment per leg below it. Both factory
 * methods write the itinerary as JSON and the two end points as strings into the arguments.
 * onViewCreated reads these back, fills the views and builds the leg list. A tap on the card opens
 * SummaryActivity with the same route, and also silences the alarm popup if setAlarmPopup was
 * called first.
 */
package com.fenvario.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvario.AlarmPopup;
import com.fenvario.R;
import com.fenvario.SummaryActivity;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.RouteSearch;
import com.fenvario.model.Itinerary;
import com.fenvario.model.Leg;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;

public class RouteFragment extends Fragment {

    /**
     * Argument keys: ROUTE holds the itinerary as JSON from TransportUtils.MAPPER, and FROM and TO
     * hold GeoCode.serialize output that onViewCreated passes to GeoCode.deserialize.
     */
    public static final String ROUTE = "ROUTE";
    public static final String FROM = "FROM";
    public static final String TO = "TO";

    /**
     * Stays null unless setAlarmPopup is called; only when it is set does a card tap also stop its
     * vibration and alarm.
     */
    private AlarmPopup alarmPopup;

    /**
     * Takes the itinerary and both end points from the search and stores the same arguments as the
     * three-argument factory; a serialization failure is thrown to the caller.
     */
    public static RouteFragment newInstance(RouteSearch routeSearch) throws JsonProcessingException {
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        args.putString(ROUTE, TransportUtils.MAPPER.writeValueAsString(routeSearch.getItinerary()));
        args.putString(FROM, routeSearch.getFrom().serialize());
        args.putString(TO, routeSearch.getTo().serialize());
        fragment.setArguments(args);
        return fragment;
    }

    public static RouteFragment newInstance(Itinerary itinerary, GeoCode from, GeoCode to) throws JsonProcessingException {
        RouteFragment fragment = new RouteFragment();
        Bundle args = new Bundle();
        args.putString(ROUTE, TransportUtils.MAPPER.writeValueAsString(itinerary));
        args.putString(FROM, from.serialize());
        args.putString(TO, to.serialize());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_route_summary, container, false);
        return view;
    }

    /**
     * A JSON parsing failure on the stored itinerary is reported and hides the whole card rather
     * than showing partial data; leg failures are caught separately below and do not reach this
     * catch.
     */
    @Override
    public void onViewCreated(final View inflated, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        final String serializedItinerary = bundle.getString(ROUTE);
        try {
            final Itinerary itinerary = TransportUtils.MAPPER.readValue(serializedItinerary, Itinerary.class);
            GeoCode from = GeoCode.deserialize(bundle.getString(FROM));
            final GeoCode to = GeoCode.deserialize(bundle.getString(TO));

            ((TextView) inflated.findViewById(R.id.journeyTime)).setText(itinerary.getDurationText(getResources()));
            ((TextView) inflated.findViewById(R.id.startTime)).setText(itinerary.getStartTimeText());
            ((TextView) inflated.findViewById(R.id.endTime)).setText(itinerary.getEndTimeText());
            ((TextView) inflated.findViewById(R.id.walkingDistance)).setText(itinerary.getWalkDistanceText(getResources()));
            inflated.findViewById(R.id.routeSummary).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rebuilds a RouteSearch from the parsed values and sends it serialized
                        // with TYPE set to ROUTE, so SummaryActivity gets the same route this card
                        // shows.
                        Intent intent = new Intent(RouteFragment.this.getContext(), SummaryActivity.class);
                        intent.putExtra("DATA",
                                new RouteSearch(itinerary, from, to).serialize());
                        intent.putExtra("TYPE", "ROUTE");
                        RouteFragment.this.startActivity(intent);
                        //Killing vibration and alarm
                        if (alarmPopup != null)
                            alarmPopup.killVibrationAndAlarm();
                    } catch (JsonProcessingException e) {
                        // If serializing fails, the activity is not started and the alarm is not
                        // stopped.
                        e.printStackTrace();
                    }
                }
            });
            String departureTime = itinerary.getFirstTransportDeparture();
            // TextUtils.isEmpty treats null and "" alike, so a leg-less or departure-less
            // itinerary hides the bus time view instead of leaving it blank.
            if (!TextUtils.isEmpty(departureTime)) {
                ((TextView) inflated.findViewById(R.id.busTime)).setText(departureTime);
            } else {
                inflated.findViewById(R.id.busTime).setVisibility(View.GONE);
            }

            // One transaction adds a child fragment for every leg. commitNow adds them before this
            // method returns. A leg whose fragment cannot be built is reported and skipped, and
            // the other legs are still shown. Legs kept from an earlier view are replaced, so none
            // shows twice.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment kept : getChildFragmentManager().getFragments()) {
                transaction.remove(kept);
            }

            for (Leg leg : itinerary.getLegs()) {
                try {
                    // Legs are added in the order getLegs returns them, all into the same
                    // container.
                    transaction.add(R.id.legDescriptionContainer, LegDescriptionFragment.newInstance(leg));

                } catch (Exception e) {
                    FirebaseCrash.report(e);
                }
            }
            transaction.commitNow();
        } catch (IOException e) {
            FirebaseCrash.report(e);
            inflated.setVisibility(View.GONE);
        }
    }

    public void setAlarmPopup(AlarmPopup alarmPopup) {
        this.alarmPopup = alarmPopup;
    }
}
