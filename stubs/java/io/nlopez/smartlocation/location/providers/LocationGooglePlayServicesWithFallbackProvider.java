package io.nlopez.smartlocation.location.providers;

import android.content.Context;

/**
 * Replacement for SmartLocation's provider choice: without Google Play services the library falls
 * back to Android's LocationManager, which is all this replacement uses.
 */
public class LocationGooglePlayServicesWithFallbackProvider {
    public LocationGooglePlayServicesWithFallbackProvider(Context context) {
    }
}
