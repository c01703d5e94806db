package com.fenvario.services;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.google.firebase.crash.FirebaseCrash;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.geocoding.providers.AndroidGeocodingProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Starts and stops location updates and geocoding through the smartlocation library, and keeps the
 * best fix seen so far.
 */
public class LocationService {

    /**
     * Every "significantly newer/older" test uses five seconds.
     */
    private static final int FIVE_SECONDS = 5 * 1000;
    private static final long MIN_TIME = 0L;
    private static final float MIN_DISTANCE = 0F;

    private Location currentBestLocation = null;

    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1000;
    private boolean permissionDenied = false;

    /**
     * Returns true only for this request code with a granted first result. Any other outcome,
     * including another request code or an empty result from a dismissed dialog, marks permission
     * denied, so later adds stop prompting unless forced.
     */
    public boolean onRequestPermissionsResult(int requestCode,
                                              String permissions[], int[] grantResults) {
        boolean permGranted = requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && permissions.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        permissionDenied = !permGranted;
        return  permGranted;
    }

    public void addLocationListener(Activity thiz, OnLocationUpdatedListener listener) {
        addLocationListener(thiz, listener, false);
    }
    /**
     * Listening needs both fine and coarse permission. Without them the system dialog is shown
     * again only if the last answer was not a denial, or when force is true.
     */
    public void addLocationListener(Activity thiz, OnLocationUpdatedListener listener, boolean force) {
        boolean permissionValid = ActivityCompat.checkSelfPermission(thiz, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(thiz, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if(permissionValid) {
            SmartLocation.with(thiz).location(new io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider(thiz))
                    .config(io.nlopez.smartlocation.location.config.LocationParams.NAVIGATION)
                    .start(listener);
        } else {
            if (!permissionDenied || force) {
                ActivityCompat.requestPermissions(thiz,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    public Location getLastKnowLocation(Activity thiz) {
        return SmartLocation.with(thiz).location(new io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider(thiz)).getLastLocation();
    }

    /**
     * Updates are stopped only while fine location permission is held.
     */
    public void removeLocationListener(Activity thiz, OnLocationUpdatedListener listener) {
        boolean permissionValid = ActivityCompat.checkSelfPermission(thiz, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (permissionValid) {
            SmartLocation.with(thiz).location(new io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesWithFallbackProvider(thiz)).stop();
        }
    }
    public LocationService() {

    }

    /**
     * Stops and then restarts updates with the same listener, in that order.
     */
    public void replaceProvider(Activity thiz, OnLocationUpdatedListener listener) {
        removeLocationListener(thiz, listener);
        addLocationListener(thiz, listener);
    }

    /**
     * Returns the stored best fix, or null until a first acceptable reading arrives. Readings
     * older than five minutes or less accurate than 750 m are ignored; readings without accuracy
     * skip that check.
     */
    public Location getBestLocation(Location location) {
        /** Determines whether one Location reading is better than the current Location fix
         * @param location  The new Location that you want to evaluate
         */
        if (location == null) {
            // No new location, keep the current fix
            return currentBestLocation;
        } else if (location.getTime() + TimeUnit.MINUTES.toMillis(5) < System.currentTimeMillis()) {
            // Obsolete estimate, do nothing
            return currentBestLocation;
        } else if (location.hasAccuracy() && location.getAccuracy() > 750.0f) {
            // Too inaccurate, do nothing
            return currentBestLocation;
        } else if (currentBestLocation == null) {
            // A new location is always better than no location
            currentBestLocation = location;
            return currentBestLocation;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // A delta of 6000 ms counts as significantly newer, -6000 ms as significantly older; 3000
        // ms falls through to the accuracy comparison.
        boolean isSignificantlyNewer = timeDelta > FIVE_SECONDS;
        boolean isSignificantlyOlder = timeDelta < -FIVE_SECONDS;
        boolean isNewer = timeDelta > 0;

        // If it's been more than five seconds since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            currentBestLocation = location;
            return currentBestLocation;
        } else if (isSignificantlyOlder) {
            // If the new location is more than five seconds older, it must be worse
            return currentBestLocation;
        }


        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Accuracy is a radius in meters, so larger is worse. The cast truncates: 12.9 against
        // 12.0 gives 0, neither more nor less accurate. A reading without accuracy reports 0.0 and
        // so compares as most accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A newer fix from the same provider is still taken if it is up to 200 m less accurate.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;


        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());


        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            // Only reached when the two readings are within five seconds of each other.
            currentBestLocation = location;
            return currentBestLocation;
        } else if (isNewer && !isLessAccurate) {
            currentBestLocation = location;
            return currentBestLocation;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            currentBestLocation = location;
            return currentBestLocation;
        }
        return currentBestLocation;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Null-safe comparison; two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Geocoding results are in Swedish when the device language is Swedish, and in Finnish
     * otherwise.
     */
    public void reverseGeoCode(Activity thiz, Location location, OnReverseGeocodingListener listener) {
        Locale currentLocale = Locale.getDefault();
        try {
            if(!"sv".equalsIgnoreCase(currentLocale.getLanguage())) {
                currentLocale = new Locale("fi");
            }
        } catch (Exception ex) {FirebaseCrash.report(ex);}
        SmartLocation.with(thiz).geocoding(new AndroidGeocodingProvider(currentLocale)).reverse(location, listener);
    }

    public void unregister(Activity thiz) {
        SmartLocation.with(thiz)
                .location().stop();
    }
}
