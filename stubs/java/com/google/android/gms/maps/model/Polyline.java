package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK polyline: a line the map keeps; nothing is drawn.
 */
public final class Polyline {
}
