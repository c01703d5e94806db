package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.geocoding.providers.AndroidGeocodingProvider;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small working replacement for the SmartLocation library: location updates and the last known
 * location come from Android's LocationManager, reverse geocoding from android.location.Geocoder.
 * The listeners started for a context stay registered until stop() is called for that context.
 */
public class SmartLocation {
    private static final Map<Context, List<LocationListener>> STARTED = new WeakHashMap<>();

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    /**
     * The provider argument is ignored, while the library would use it to choose Play services or
     * LocationManager; here LocationManager always serves.
     */
    public LocationControl location(LocationGooglePlayServicesWithFallbackProvider provider) {
        return new LocationControl();
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public GeocodingControl geocoding(AndroidGeocodingProvider provider) {
        return new GeocodingControl(provider);
    }

    @SuppressLint("MissingPermission")
    public class LocationControl {
        private LocationParams params = LocationParams.BEST_EFFORT;

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(final OnLocationUpdatedListener listener) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                LocationListener updates = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationUpdated(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                manager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), updates, Looper.getMainLooper());
                synchronized (STARTED) {
                    if (!STARTED.containsKey(context)) {
                        STARTED.put(context, new ArrayList<LocationListener>());
                    }
                    STARTED.get(context).add(updates);
                }
            }
        }

        /** The newest last known location of the enabled providers, or null. */
        public Location getLastLocation() {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        }

        public void stop() {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<LocationListener> started;
            synchronized (STARTED) {
                started = STARTED.remove(context);
            }
            if (started != null) {
                for (LocationListener updates : started) {
                    manager.removeUpdates(updates);
                }
            }
        }
    }

    public class GeocodingControl {
        private final AndroidGeocodingProvider provider;

        GeocodingControl(AndroidGeocodingProvider provider) {
            this.provider = provider;
        }

        /** Answers on the calling thread; a geocoder failure answers an empty list. */
        public void reverse(Location location, OnReverseGeocodingListener listener) {
            List<Address> addresses;
            try {
                addresses = new Geocoder(context, provider.getLocale()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException | RuntimeException e) {
                addresses = new ArrayList<>();
            }
            listener.onAddressResolved(location, addresses);
        }
    }
}
