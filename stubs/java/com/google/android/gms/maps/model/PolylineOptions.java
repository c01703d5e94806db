package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK polyline options: neither the points nor the style are drawn.
 */
public final class PolylineOptions {

    public PolylineOptions add(LatLng point) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> more) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }
}
