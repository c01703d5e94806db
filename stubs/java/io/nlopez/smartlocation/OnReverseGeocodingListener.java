package io.nlopez.smartlocation;

import android.location.Address;
import android.location.Location;

import java.util.List;

/**
 * Replacement for SmartLocation's reverse geocoding listener.
 */
public interface OnReverseGeocodingListener {
    void onAddressResolved(Location original, List<Address> results);
}
