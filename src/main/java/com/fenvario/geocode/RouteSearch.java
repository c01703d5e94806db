package com.fenvario.geocode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Base64;

import com.fenvario.model.Itinerary;
import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.MapOverlay;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok equality and hashing cover itinerary, from and to, although the map methods below use
 * only itinerary.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RouteSearch implements MapOverlay {
    private Itinerary itinerary;
    private GeoCode from;
    private GeoCode to;

    /**
     * Every map call delegates to itinerary, so a search without one throws NullPointerException
     * here.
     */
    @JsonIgnore
    @Override
    public List<com.google.android.gms.maps.model.d> drawOnMap(com.google.android.gms.maps.c_2 googleMap, Context context, boolean showTransferStops, com.google.a.b.g<Integer, Bitmap> bitmapCache, List<com.google.android.gms.maps.model.c_2> mapMarkers, Resources resources, boolean addBounds) {
        return itinerary.drawOnMap(googleMap, context, showTransferStops, bitmapCache, mapMarkers, resources, addBounds);
    }

    @JsonIgnore
    @Override
    public LatLngBounds getBounds() {
        return itinerary.getBounds();
    }

    @Override
    public void subscribe(VehicleTracker tracker) {
        itinerary.subscribe(tracker);
    }

    @JsonIgnore
    public static RouteSearch deserialize(String json) throws com.fasterxml.jackson.b.l {
        return TransportUtils.MAPPER.a(json, RouteSearch.class);
    }

    @JsonIgnore
    public String serialize() {
        return TransportUtils.MAPPER.ab(this);
    }

    @JsonIgnore
    public String toBase64() {
        // Flag 8 is Base64.URL_SAFE. Without NO_WRAP, long output still contains line breaks.
        // getBytes uses the platform default charset.
        return Base64.encodeToString(serialize().getBytes(), 8);
    }
}
