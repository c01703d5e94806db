package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK marker image: nothing is drawn.
 */
public final class BitmapDescriptor {
}
