/*
 * Contract for something drawn onto a GoogleMap that reports its LatLngBounds and can subscribe to
 * a VehicleTracker. @JsonIgnore keeps Jackson from treating these methods as serializable
 * properties.
 */
package com.fenvario.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.fenvario.services.VehicleTracker;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.cache.LoadingCache;

import java.util.List;

public interface MapOverlay {
    @JsonIgnore
    Object drawOnMap(GoogleMap map, Context context, boolean demandTracking, LoadingCache<Integer, Bitmap> vehicleIcons,
               List<com.google.android.gms.maps.model.Marker> mapTokens, Resources resources, boolean trackingDisabledSoZoomCloser);

    @JsonIgnore
    LatLngBounds getBounds();

    @JsonIgnore
    void subscribe(VehicleTracker vehicleTracker);


}
