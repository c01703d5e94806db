package io.nlopez.smartlocation;

import android.location.Location;

/**
 * Replacement for SmartLocation's location listener.
 */
public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
