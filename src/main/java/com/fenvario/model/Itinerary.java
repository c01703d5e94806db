/*
 * Models one journey plan read from JSON: its timing, walking distance and ordered legs, plus the
 * display text and map overlays built from them. Jackson fills the fields and skips unknown ones,
 * and Lombok supplies the accessors. The @JsonIgnore getters are computed values kept out of
 * serialization. Drawing and subscribing go through each Leg in turn, while the bounds are built
 * from each leg's decoded geometry.
 */
package com.fenvario.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.fenvario.R;
import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.MapOverlay;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class Itinerary implements MapOverlay {
    Integer waitingTime;
    Double walkDistance;
    Long startTime;
    Long endTime;
    Long duration;
    List<Leg> legs;

    @JsonIgnore
    public String getDurationText(Resources resources) {
        // Duration is taken as seconds and rounded up to whole minutes, then split into hours and
        // remainder; 3725 s gives 63 min, so 1 hour and 3 minutes. The minutes part is always
        // appended, even when it is zero.
        int minutesTotal = (int) Math.ceil(getDuration() / 60.0d);
        int h = minutesTotal / 60;
        int minutes = minutesTotal % 60;
        return (h > 0 ? resources.getQuantityString(R.plurals.hours, h, h) + " " : "") + resources.getQuantityString(R.plurals.mins, minutes, minutes);
    }

    @JsonIgnore
    public String getStartTimeText() {
        return timeText(getStartTime());
    }

    @JsonIgnore
    public String getEndTimeText() {
        return timeText(getEndTime());
    }

    @JsonIgnore
    private String timeText(Long time) {
        // Any failure, including unboxing a null time, is swallowed and leaves the empty string as
        // the result.
        String result = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            result = TransportUtils.HOUR_FORMAT_COLUMN.format(c.getTime());
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    @JsonIgnore
    public String getWalkDistanceText(Resources resources) {
        // Meters are truncated to an int and split at 1000; 1530.7 m becomes 1 km and 530 m, and
        // the meters part is appended even when zero.
        int metersTotal = getWalkDistance().intValue();
        int km = metersTotal / 1000;
        int meters = metersTotal % 1000;
        return (km > 0 ? resources.getQuantityString(R.plurals.km, km, km) + " " : "") + resources.getQuantityString(R.plurals.meters, meters, meters);
    }

    @Override
    @JsonIgnore
    public List<Polyline> drawOnMap(GoogleMap map, Context context, boolean hideIntermediateLabels, LoadingCache<Integer, Bitmap> bitmapCache, List<Marker> markers, Resources resources, boolean drawArrow) {
        List<Polyline> result = new ArrayList<>();
        for (Leg l : this.getLegs()) {
            result.addAll(l.drawOnMap(map, context, hideIntermediateLabels, bitmapCache, markers, resources, drawArrow));
        }
        return result;
    }

    @Override
    @JsonIgnore
    public LatLngBounds getBounds() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        // Reads the geometry directly because Leg.getBounds returns null; decode caches the
        // points, so a later draw reuses them.
        for (Leg leg : this.legs) {
            List<LatLng> points = leg.getLegGeometry().decode();
            for (LatLng point : points) {
                boundsBuilder.include(point);
            }
        }
        return boundsBuilder.build();
    }

    @Override
    public void subscribe(VehicleTracker vehicleTracker) {
        for (Leg leg : legs) {
            // Legs with a null mode or a walking mode are skipped, so only the remaining legs
            // subscribe their route.
            if (!("WALK".equalsIgnoreCase(leg.getMode())) && leg.getMode() != null) {
                leg.subscribe(vehicleTracker);
            }
        }
    }

    /**
     * @return start time of the first leg that is not a walk, or an empty string
     */
    @JsonIgnore
    public String getFirstTransportDeparture() {
        // A leg with a null mode does not match WALK here and so counts as transport.
        for (Leg leg : this.getLegs()) {
            if (!("WALK".equalsIgnoreCase(leg.getMode()))) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(leg.getStartTime());
                return TransportUtils.HOUR_FORMAT_COLUMN.format(c.getTime());
            }
        }
        return "";
    }
}
