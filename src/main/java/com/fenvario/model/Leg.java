/*
 * Models one leg of an itinerary read from JSON, and derives its display texts and its drawing on
 * a map. Distance, duration and time texts are built from the raw fields with Android plural
 * resources, and getDescriptionText combines them according to the transport mode. drawOnMap
 * decodes the geometry into a colored polyline and adds circle markers at both ends and, for
 * non-walking legs, at intermediate stops. subscribe registers the leg's route with a vehicle
 * tracker.
 */
package com.fenvario.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.res.ResourcesCompat;

import com.fenvario.R;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.cache.LoadingCache;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class Leg implements MapOverlay {

    String mode;
    Long startTime;
    Long endTime;
    Place from;
    Place to;
    Double distance;
    Double duration;
    Trip trip;
    Route route;
    LegGeometry legGeometry;
    List<Stop> intermediateStops;

    @JsonIgnore
    public LatLng getFirstLatLng() {
        // Returns the first decoded point; decode caches its list, so repeated calls do not decode
        // again.
        return getLegGeometry().decode().get(0);
    }

    @JsonIgnore
    public String getLengthText(Resources resources) {
        // Same split as getDistanceText: 2400.9 m truncates to 2400 and reads as 2 km 400 m.
        int metersTotal = getDistance().intValue();
        int km = metersTotal / 1000;
        int meters = metersTotal % 1000;
        return (km > 0 ? resources.getQuantityString(R.plurals.km, km, km) + " " : "") + resources.getQuantityString(R.plurals.meters, meters, meters);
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
    public String timeText(Long time) {
        // Formats an epoch millisecond time as an hour string; any exception, including a null
        // time, yields the empty string.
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
    public String getDurationText(Resources resources) {
        // Duration is seconds rounded up to whole minutes: 59 s gives 1 minute, and 7260 s gives
        // 121 minutes, shown as 2 hours and 1 minute.
        int minutesTotal = (int) Math.ceil(getDuration() / 60.0d);
        int h = minutesTotal / 60;
        int minutes = minutesTotal % 60;
        return (h > 0 ? resources.getQuantityString(R.plurals.hours, h, h) + " " : "") + resources.getQuantityString(R.plurals.mins, minutes, minutes);
    }

    @JsonIgnore
    public String getDistanceText(Resources resources) {
        int metersTotal = getDistance().intValue();
        int km = metersTotal / 1000;
        int meters = metersTotal % 1000;
        return (km > 0 ? resources.getQuantityString(R.plurals.km, km, km) + " " : "") + resources.getQuantityString(R.plurals.meters, meters, meters);
    }

    @JsonIgnore
    public String getDescriptionText(Resources resources) {
        String name, label;
        // Only tram, rail and bus legs get a route label from TransportUtils; an unrecognised or
        // null mode leaves both name and label empty.
        if ("WALK".equalsIgnoreCase(getMode())) {
            name = resources.getString(R.string.walk);
            label = "";
        } else if ("TRAM".equalsIgnoreCase(getMode())) {
            name = resources.getString(R.string.tram);
            label = TransportUtils.getLabel(this, resources);
        } else if ("SUBWAY".equalsIgnoreCase(getMode())) {
            name = resources.getString(R.string.metro);
            label = "";
        } else if ("FERRY".equalsIgnoreCase(getMode())) {
            name = resources.getString(R.string.ferry);
            label = "";
        } else if ("RAIL".equalsIgnoreCase(getMode())) {
            name = resources.getString(R.string.train);
            label = TransportUtils.getLabel(this, resources);
        } else if ("BUS".equalsIgnoreCase(getMode())) {
            name = resources.getString(R.string.bus);
            label = TransportUtils.getLabel(this, resources);
        } else {
            name = "";
            label = "";
        }
        // Walking legs skip the label and stop count, giving two lines in total.
        if ("WALK".equalsIgnoreCase(getMode())) {
            return name + "\n(" + getDurationText(resources) + "/" + getDistanceText(resources) + ")";
        }

        // Other modes give three lines: name and label, the stop count (possibly empty), then
        // duration over distance; a bus leg with 5 intermediate stops shows its name and label,
        // the plural text for 5 stops, then duration and distance in parentheses.
        return name + " " + label + "\n" + getNumberOfStopsText(resources) + "\n(" + getDurationText(resources) + "/" + getDistanceText(resources) + ")";
    }

    @JsonIgnore
    public String getNumberOfStopsText(Resources resources) {
        int number = getIntermediateStops().size();
        // With no intermediate stops the line is left empty rather than showing a zero count.
        if (number > 0) {
            return resources.getQuantityString(R.plurals.stops, number, number);
        }
        return "";
    }

    @Override
    public List<Polyline> drawOnMap(GoogleMap map, Context context, boolean hideIntermediateMarkers, LoadingCache<Integer, Bitmap> bitmapCache, List<Marker> markers, Resources resources, boolean drawMarkers) {
        List<Polyline> result = new ArrayList<>();
        List<LatLng> points = getLegGeometry().decode();
        PolylineOptions polyline = new PolylineOptions();
        polyline.addAll(points);
        // Width is 4 dp converted to pixels, and the color resource is chosen per leg by
        // TransportUtils.getColor.
        polyline.width(TransportUtils.dpToPixel(context, 4))
                .color(ResourcesCompat.getColor(context.getResources(), TransportUtils.getColor(this), null));
        result.add(map.addPolyline(polyline));

        // the same options object is reused for every marker of this leg
        MarkerOptions marker = new MarkerOptions();
        try {
            // Icons come from the caller's bitmap cache keyed by the leg's circle id; a failed
            // load throws ExecutionException, which stops marker creation, but the polyline
            // already added is still returned.
            marker.icon(BitmapDescriptorFactory.fromBitmap(bitmapCache.get(TransportUtils.getCircle(this))));
            marker.position(from.getLatLng());
            if (!hideIntermediateMarkers) {
                marker.title(from.getName());
            }
            marker.anchor(0.5f, 0.5f);
            markers.add(map.addMarker(marker));

            marker.icon(BitmapDescriptorFactory.fromBitmap(bitmapCache.get(TransportUtils.getCircle(this))));
            marker.position(to.getLatLng());
            // When labels are hidden no title is ever set, so the reused options carry none.
            if (!hideIntermediateMarkers) {
                marker.title(to.getName());
            }
            marker.anchor(0.5f, 0.5f);
            markers.add(map.addMarker(marker));
            if (!hideIntermediateMarkers && !"WALK".equalsIgnoreCase(getMode())) {
                // Every intermediate stop gets a marker; the leg's ends have theirs above.
                for (int j = 0; j < getIntermediateStops().size(); j++) {
                    Stop station = getIntermediateStops().get(j);
                    marker.icon(BitmapDescriptorFactory.fromBitmap(bitmapCache.get(TransportUtils.getCircle(this))));
                    marker.position(station.getLatLng());
                    marker.title(station.getName());
                    // Each stop overwrites title and snippet, so nothing from the previous stop
                    // carries into the next marker.
                    marker.snippet(station.getDesc());
                    marker.anchor(0.5f, 0.5f);
                    markers.add(map.addMarker(marker));
                }
            }
        } catch (ExecutionException e) {
            // Only the message is logged; markers added before the failure stay on the map and in
            // the caller's list.
            FirebaseCrash.log(e.getMessage());
        }
        return result;
    }

    @Override
    public void subscribe(VehicleTracker vehicleTracker) {
        // Only the route id is filled in on the subscription; the leg's times and trip are not
        // sent.
        VehicleTracker.Subscription s = new VehicleTracker.Subscription();
        // the tracker expects the route id without the feed prefix
        s.setRoute_id(route.getGtfsId().replace("HSL:", ""));
        vehicleTracker.subscribe(s);
    }

    @Override
    public LatLngBounds getBounds() {
        // A leg computes no bounds of its own; Itinerary.getBounds decodes each leg's geometry
        // itself.
        return null;
    }
}
