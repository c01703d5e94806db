/*
 * Base activity that filters incoming locations, posts the accepted one on the EventBus, reverse
 * geocodes it and posts the result as a GeoCodeHolder. onLocationUpdated hands each fix to
 * locationService.getBestLocation, and the posted Location comes back to onBestLocation on the
 * main thread while the activity is registered on the bus. The reverse geocoding listener turns
 * the first address line into a ReverseLocation name and stores it in myGeoCode. bestLocation and
 * myGeoCode survive recreation through the saved state, and myGeoCode can also arrive as a
 * serialized intent extra. The injected services are set in onCreate, and bus registration and
 * location listening are paired across onResume and onPause.
 */
package com.fenvario.utils;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvario.BussitApplication;
import com.fenvario.event.GeoCodeHolder;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.ReverseLocation;
import com.fenvario.services.DigitransitService;
import com.fenvario.services.LocationService;
import com.fenvario.services.ServiceCall;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Optional;
import com.google.firebase.crash.FirebaseCrash;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LocationListenerActivity extends AppCompatActivity implements OnLocationUpdatedListener {

    /**
     * Last fix accepted by getBestLocation; saved as a parcelable and posted again after restore.
     */
    protected Location bestLocation;

    protected static final String BEST_LOCATION = "BEST_LOCATION";
    protected static final String MY_GEO_CODE = "MY_GEO_CODE";
    protected static final int RETRY_MILLIS = 2 * 1000;
    private ServiceCall<List<GeoCode>> reverseGeoCall;

    /**
     * locationService, journeyPlannerService and bus stay null until the component injects them in
     * onCreate.
     */
    protected LocationService locationService;

    protected DigitransitService journeyPlannerService;

    protected EventBus bus;

    /**
     * Comes from the intent extra, from restored state, or from the latest reverse geocoding
     * result.
     */
    protected GeoCode myGeoCode;


    @Override
    public void onLocationUpdated(Location location) {
        Location newLoc = locationService.getBestLocation(location);
        // A null result from getBestLocation leaves bestLocation unchanged and posts nothing.
        if (newLoc != null) {
            bestLocation = newLoc;
            bus.post(newLoc);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBestLocation(Location location) {
        // Each accepted Location posted on the bus starts a reverse geocoding request, and its
        // answer goes to a new ReverseGeocodeListener.
        locationService.reverseGeoCode(this, location, new  ReverseGeocodeListener());
    }

    private class ReverseGeocodeListener implements  OnReverseGeocodingListener {
        @Override
        public void onAddressResolved(Location originalLocation, List<Address> addresses) {
            ReverseLocation loc = new ReverseLocation(originalLocation);
            // With no addresses, or a null list, the ReverseLocation keeps the name it was built
            // with.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // A null first address line becomes an empty name instead of null.
                loc.getReverseLocation().setName(
                        Optional.fromNullable(address.getAddressLine(0)).or("")
                );
            }
            myGeoCode = loc;
            // Wrapping the result in GeoCodeHolder gives subscribers a separate event type from
            // the raw Location posts.
            bus.post(new GeoCodeHolder(myGeoCode));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(MY_GEO_CODE)) {
            String codeString = getIntent().getStringExtra(MY_GEO_CODE);
            if (codeString != null) {
                try {
                    // GeoCode.deserialize can throw IOException. On failure the error goes to
                    // FirebaseCrash and myGeoCode stays null.
                    myGeoCode = GeoCode.deserialize(codeString);
                } catch (IOException e) {

                    FirebaseCrash.report(e);
                }
            }
        }

        ((BussitApplication)  getApplication()).getJourneyPlannerComponent().inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key is written only when its value exists, so a restore finds either no entry or a
        // null for it.
        if (bestLocation != null) {
            outState.putParcelable(BEST_LOCATION, bestLocation);
        }
        if (myGeoCode != null) {
            try {
                // If serialization fails the MY_GEO_CODE key is left out and the error is
                // reported.
                outState.putString(MY_GEO_CODE, myGeoCode.serialize());
            } catch (JsonProcessingException e) {
                FirebaseCrash.report(e);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getParcelable gives null when BEST_LOCATION was not saved, and then nothing is posted.
        bestLocation = savedInstanceState.getParcelable(BEST_LOCATION);
        if (bestLocation != null) {
            bus.post(bestLocation);
        }
        if (savedInstanceState.containsKey(MY_GEO_CODE)) {
            String codeString = savedInstanceState.getString(MY_GEO_CODE);
            if (codeString != null) {
                try {
                    myGeoCode = GeoCode.deserialize(codeString);
                    // The holder is posted only after deserialization succeeds.
                    bus.post(new GeoCodeHolder(myGeoCode));
                } catch (IOException e) {
                    FirebaseCrash.report(e);
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // locationService decides whether this permission result is its own grant. If it is,
        // listening starts now instead of at the next onResume.
        if (locationService.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            locationService.addLocationListener(this,
                    this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes exactly what onResume sets up, so the activity neither gets bus events nor
        // location updates while paused.
        bus.unregister(this);
        locationService.removeLocationListener(this,
                this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on the bus before adding the location listener means the activity is already
        // subscribed when updates start to arrive.
        bus.register(this);
        locationService.addLocationListener(this,
                this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregister is logged so that destruction still completes.
            locationService.unregister(this);
        } catch (Exception e) {
            FirebaseCrash.log("LocationListenerActivity" + e);
        }
    }
}
