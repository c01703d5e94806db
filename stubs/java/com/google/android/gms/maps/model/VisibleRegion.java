package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK visible region: the bounds the camera shows.
 */
public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
