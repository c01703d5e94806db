package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Google Maps SDK projection: only the area the camera shows.
 */
public class Projection {
    private final LatLngBounds visible;

    Projection(LatLngBounds visible) {
        this.visible = visible;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(visible);
    }
}
