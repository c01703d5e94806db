/*
 * Holds a route query's start and end geocodes together with the itinerary found for them, and
 * acts as a map overlay by passing drawing, bounds and vehicle tracking straight to that
 * itinerary. It also converts itself to and from JSON through the shared TransportUtils mapper,
 * and can wrap that JSON in URL-safe Base64.
 */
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
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.cache.LoadingCache;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RouteSearch implements MapOverlay {
    private Itinerary itinerary;
    private GeoCode from;
    private GeoCode to;

    @JsonIgnore
    @Override
    public List<com.google.android.gms.maps.model.Polyline> drawOnMap(com.google.android.gms.maps.GoogleMap googleMap, Context context, boolean showTransferStops, LoadingCache<Integer, Bitmap> bitmapCache, List<com.google.android.gms.maps.model.Marker> mapMarkers, Resources resources, boolean addBounds) {
        // itinerary must be set before drawOnMap, getBounds or subscribe is called, since each one
        // dereferences it directly.
        return itinerary.drawOnMap(googleMap, context, showTransferStops, bitmapCache, mapMarkers, resources, addBounds);
    }

    /**
     * JsonIgnore stops Jackson from treating this getter as a bounds property, so the JSON holds
     * only itinerary, from and to.
     */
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
    public static RouteSearch deserialize(String json) throws JsonProcessingException {
        return TransportUtils.MAPPER.readValue(json, RouteSearch.class);
    }

    @JsonIgnore
    public String serialize() throws JsonProcessingException {
        return TransportUtils.MAPPER.writeValueAsString(this);
    }

    @JsonIgnore
    public String toBase64() throws JsonProcessingException {
        // Without NO_WRAP, long output still contains line breaks.
        // getBytes uses the platform default charset.
        return Base64.encodeToString(serialize().getBytes(), Base64.URL_SAFE);
    }
}
