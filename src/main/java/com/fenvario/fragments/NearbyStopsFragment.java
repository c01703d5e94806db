/*
 * Shows departures for the stops near the user's location. A GeoCodeHolder event from the bus
 * starts a throttled stops-by-area request. The response is posted back on the bus as a
 * StopsWrapper, and showStops handles it on the main thread, adding or removing child
 * DeparturesFragments tagged with each stop's GTFS id. The fragment is registered on the bus only
 * from onResume to onPause, and onPause also cancels any pending call.
 */
package com.fenvario.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.BussitApplication;
import com.fenvario.R;
import com.fenvario.event.GeoCodeHolder;
import com.fenvario.event.StopsWrapper;
import com.fenvario.geocode.GeoCode;
import com.fenvario.model.Edge;
import com.fenvario.model.Stop;
import com.fenvario.model.StopsByRadiusDataContainer;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.LocationService;
import com.fenvario.services.ServiceCall;
import com.fenvario.services.ServiceCallback;
import com.fenvario.utils.TransportUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class NearbyStopsFragment extends Fragment implements ServiceCallback<StopsByRadiusDataContainer> {

    /**
     * -1 lets the first location event pass the time check.
     */
    private long lastCall = -1;
    private GeoCode lastLocation = null;
    /**
     * Kept so onPause can cancel a request that is still pending.
     */
    private ServiceCall<StopsByRadiusDataContainer> call;
    DigitransitService journeyPlannerService;
    LocationService locationService;
    EventBus bus;


    public NearbyStopsFragment() {}

    public static NearbyStopsFragment newInstance() {
        NearbyStopsFragment fragment = new NearbyStopsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stops_nearby, container, false);
        ((BussitApplication) getActivity().getApplication())
                .getJourneyPlannerComponent()
                .inject(this);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Hidden until the first showStops run makes it visible.
        view.findViewById(R.id.main_content).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setMyGeoCode(GeoCodeHolder geoCodeHolder){
        GeoCode geoCode = geoCodeHolder.getMyGeoCode();
        // Reload at most once a minute, unless the location moved more than 300 m
        if(System.currentTimeMillis() > lastCall + 1 * 60 * 1000L ||
                lastLocation == null || TransportUtils.distFrom(lastLocation.getLatLng(), geoCode.getLatLng()) > 300f) {
            // Time and location are updated only when a request is sent. For example, an event 30
            // s after the last call that moved 120 m is skipped, while one that moved 400 m
            // reloads.
            lastCall = System.currentTimeMillis();
            lastLocation = geoCode;
            call = journeyPlannerService.getStopsByArea(geoCode.getLatLng(), 500, 5);
            // This fragment receives the result in onResponse or onFailure.
            call.enqueue(this);
        }
    }

    @Override
    public void onResponse(okhttp3.Call call, StopsByRadiusDataContainer result) {
        // Posting a non-null result to the bus routes it to showStops on the main thread, but only
        // while this fragment is registered.
        if(result != null) {
            bus.post(new StopsWrapper(result));
        }
    }

    @Override
    public void onFailure(okhttp3.Call call, Throwable error) {
        // Failures are only printed; the view is left unchanged.
        System.out.println(error);
        error.printStackTrace();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showStops(StopsWrapper stopsWrapper){
        List<Stop> stops = new ArrayList<>();
        List<String> stopids = new ArrayList<>();
        try {
            // If any link in this chain is null, the exception is reported and the stops collected
            // before it are still used.
            for (Edge edge : Arrays.asList(stopsWrapper.getStops().getData().getStopsByRadius().getEdges())) {
                Stop stop = edge.getNode().getStop();
                stops.add(stop);
                stopids.add(stop.getGtfsId());
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }

        // Keep fragments of stops still nearby, remove the others
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if(fragments != null){
            for(Fragment fragment: fragments) {
                if(fragment == null){
                    continue;
                }
                // remove() returns true only if the tag was still in the list, and it consumes
                // that id. For example, with ids [A,B,C] and existing fragments tagged A and D, A
                // is kept, D is removed, and the list becomes [B,C].
                if(!stopids.remove(fragment.getTag())){
                    transaction.remove(fragment);
                }
            }
        }
        // Only stops left in stopids are new; the others keep their shown fragment.
        for(Stop stop: stops) {
            // Continuing the example, only B and C are added. Each is tagged with its GTFS id so
            // the next diff can match it.
            if(stopids.contains(stop.getGtfsId())) {
                transaction.add(R.id.main_content, DeparturesFragment.newInstance(stop, true, 5, true, false), stop.getGtfsId());
            }
        }

        // commit runs asynchronously; the container is shown at once and the fragment changes
        // apply afterwards.
        transaction.commit();
        getView().findViewById(R.id.main_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering first stops location and stops events from arriving while paused.
        bus.unregister(this);
        try {
            if (call != null) {
                // A cancel failure is reported and does not prevent pausing.
                call.cancel();

            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location events are handled only while the fragment is resumed.
        bus.register(this);
    }
}
