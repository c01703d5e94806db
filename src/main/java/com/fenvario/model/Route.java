/*
 * Models a transit route that draws itself on a Google map, reports its bounds and registers with
 * a vehicle tracker. drawOnMap reads the selected pattern's stops and geometry, places markers
 * through addStopMarker and returns the added polyline, and getBounds reads the same pattern. The
 * selected pattern index is shared state that the getter sets to 0 when null.
 */
package com.fenvario.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.content.res.ResourcesCompat;

import com.fenvario.services.VehicleTracker;
import com.fenvario.utils.MapOverlay;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Optional;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Route implements MapOverlay{
    String id, gtfsId, shortName, longName, model, mode, bikesAllowed;
    List<TripPattern> patterns;
    List<Stop> stops;
    Integer selectedPattern;

    // Defaults to the first pattern when none is set
    public Integer getSelectedPattern() {
        // Writes the default back, so later direct reads of the field also see 0.
        selectedPattern = Optional.fromNullable(selectedPattern).or(0);
        return selectedPattern;
    }

    public void setSelectedPattern(Integer selectedPattern) {
        this.selectedPattern = Optional.fromNullable(selectedPattern).or(0);
    }

    @Override
    @JsonIgnore
    public Polyline drawOnMap(final GoogleMap map, final Context context, boolean zoomout,
                       LoadingCache<Integer, Bitmap> imageCache, List<Marker> markerCache,
                       Resources res, boolean grayed) {

        PolylineOptions plo = new PolylineOptions();

        // Needs non-null patterns whose selected entry has at least one stop; with a single stop,
        // first and last coincide and get two markers.
        List<Stop> stops = patterns.get(getSelectedPattern()).getStops();


        addStopMarker(map, zoomout, imageCache, markerCache, res, stops.get(0), grayed);
        addStopMarker(map, zoomout, imageCache, markerCache, res, stops.get(stops.size() - 1), grayed);

        if(!zoomout) {
            for (int i = 1; i < stops.size() - 1; i++) {
                addStopMarker(map, zoomout, imageCache, markerCache, res, stops.get(i), grayed);
            }
        }

        // The pattern geometry is enclosed by the first and last stop positions, so the line
        // always starts and ends on the end markers.
        plo.add(stops.get(0).getLatLng());
        for(Coordinate co : patterns.get(getSelectedPattern()).getGeometry()){
            plo.add(co.toLatLong());
        }
        plo.add(stops.get(stops.size()-1).getLatLng());

        int color = ResourcesCompat.getColor(context.getResources(), TransportUtils.getColor(this), null);
        if(grayed){
            // Keeps the colour but cuts the alpha byte to at most 0x8f, so opaque 0xFF becomes
            // 0x8F; z-index -1 puts it beneath polylines at the default 0.
            color = color & 0x8fffffff;
            plo.zIndex(-1);
        }

        plo.width(TransportUtils.dpToPixel(context, 4)).color(color);
        return map.addPolyline(plo);
    }

    @JsonIgnore
    public void addStopMarker(GoogleMap map, boolean zoomout, LoadingCache<Integer, Bitmap> imageCache, List<Marker> markerCache,
                              Resources res, Stop stop, boolean grayed){
        MarkerOptions mo = new MarkerOptions();

        // Grayed markers get lower opacity and z-index -1, like the grayed polyline.
        if(grayed){
            mo.alpha(0.55859375f);
            mo.zIndex(-1);
        }

        try {
            // The icon is the bitmap imageCache holds for this route's TransportUtils.getCircle
            // key; the centred anchor puts it on the stop.
            mo.icon(BitmapDescriptorFactory.fromBitmap(imageCache.get(TransportUtils.getCircle(this))));
            mo.anchor(0.5f, 0.5f);
            if (!zoomout) {
                mo.title(stop.getName());
                mo.snippet(stop.getCode());
            }
            mo.position(stop.getLatLng());
            markerCache.add(map.addMarker(mo));
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public LatLngBounds getBounds() {
        LatLngBounds.Builder bld = LatLngBounds.builder();
        // Only the selected pattern's geometry is included, not its stops; with no patterns the
        // builder receives no points.
        if (this.getPatterns() != null && this.getPatterns().size() > 0) {
            for (Coordinate co : this.getPatterns().get(this.getSelectedPattern()).getGeometry()) {
                bld.include(co.toLatLong());
            }
        }
        return bld.build();
    }

    @Override
    public void subscribe(VehicleTracker tracker) {
        VehicleTracker.Subscription sb = new VehicleTracker.Subscription();
        // Sends gtfsId with the literal prefix below removed as the subscription's route id;
        // gtfsId must be non-null.
        sb.setRoute_id(getGtfsId().replace("HSL:", ""));
        tracker.subscribe(sb);
    }
}
