/*
 * Transit stop read from JSON, with unknown keys ignored and accessors generated by Lombok. As a
 * MapOverlay the map can draw it as a marker, frame it with bounds and subscribe its routes to a
 * VehicleTracker, and it can also be recast as a StopGeocode.
 */
package com.fenvario.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.fenvario.R;
import com.fenvario.geocode.GeoCode;
import com.fenvario.geocode.StopGeocode;
import com.fenvario.geocode.StopGeocode.StopDetails;
import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.MapOverlay;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.cache.LoadingCache;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@Data
public final class Stop implements MapOverlay {

    String gtfsId;
    String id;
    String name;
    Double lat;
    Double lon;
    List<Route> routes;
    List<TripPattern> patterns;
    List<StoptimesWithoutPattern> stoptimesWithoutPatterns;
    String code;
    String desc;
    String zoneId;

    /**
     * Builds a new LatLng on each call; lat and lon are boxed Doubles, so a stop missing either
     * throws a NullPointerException on unboxing.
     */
    @JsonIgnore
    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    @Override
    public Marker drawOnMap(GoogleMap googleMap, Context context, boolean addOnMap, LoadingCache<Integer, Bitmap> polygonIcons, List<Marker> markers, Resources resources, boolean small) {
        MarkerOptions markerOptions = new MarkerOptions();

        // Small markers get a translucent icon centred on the point; full markers get the stop pin
        // anchored at its bottom centre so the tip sits on the stop.
        if (small){
            markerOptions
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_little_marker))
                    .alpha(0.65f)
                    .anchor(0.5f, 0.5f);
        }else{
            markerOptions
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stop_marker))
                    .anchor(0.5f, 1f);
        }

        markerOptions
                .position(getLatLng())
                .title(getName())
                .snippet(getCode());

        // The marker is always added to the map and to the caller's list, then removed from the
        // map when addOnMap is false, so the caller still gets the marker object.
        Marker marker = googleMap.addMarker(markerOptions);

        markers.add(marker);

        if (!addOnMap) marker.remove();


        return marker;
    }

    @Override
    public LatLngBounds getBounds() {
        // The box spans the two points TransportUtils.move reaches from the stop with offsets
        // (500, 500) and (-500, -500).
        return LatLngBounds.builder()
                .include(TransportUtils.move(getLatLng(), 500, 500))
                .include(TransportUtils.move(getLatLng(), -500, -500)).build();
    }

    @Override
    public void subscribe(VehicleTracker vehicleTracker) {
        // A null routes list subscribes nothing; otherwise each route subscribes itself.
        if (routes != null) {
            for (Route route : routes) {
                route.subscribe(vehicleTracker);
            }
        }
    }

    //convert this stop to a geoCode
    @JsonIgnore
    public GeoCode toGeoCoding() {
        StopGeocode geoCode = new StopGeocode();
        geoCode.setName(getName());
        geoCode.setLatitude(getLat());
        geoCode.setLongitude(getLon());
        // The description becomes the matched name, while the stop code goes into the attached
        // StopDetails.
        geoCode.setMatchedName(getDesc());

        //set details
        StopDetails stopDetails = new StopDetails();
        stopDetails.setCode(getCode());
        geoCode.setDetails(stopDetails);

        //No city
        geoCode.setCity("");

        return geoCode;
    }
}
