package com.fenvario.geocode;

import android.support.v4.util.Pair;

import com.fenvario.model.Stop;
import com.fenvario.utils.TransportUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A group of stops, each paired with its marker. latLng holds the mean stop position.
 */
@Getter
@Setter
public class StopCluster {
    private List<Pair<Stop, com.google.android.gms.maps.model.Marker>> stops;
    private LatLng latLng;

    /**
     * The centre is computed only here, so replacing stops through the setter leaves latLng
     * unchanged.
     */
    public StopCluster(List<Pair<Stop, com.google.android.gms.maps.model.Marker>> stops) {
        this.stops = stops;
        averagePosition();
    }

    // Running mean of the stop positions
    private void averagePosition() {
        double lat, lng;
        // An empty list leaves latLng null.
        if (stops.size() > 0) {
            latLng = stops.get(0).first.getLatLng();
            lat = latLng.latitude;
            lng = latLng.longitude;
            for (int i = 1; i < stops.size(); i++) {
                LatLng pos = stops.get(i).first.getLatLng();
                // Example: latitudes 10, 20, 30 give 15 after the second stop, then (15*2+30)/3 =
                // 20.
                lat = (lat * i + pos.latitude) / (i + 1);
                lng = (lng * i + pos.longitude) / (i + 1);
            }
            latLng = new LatLng(lat, lng);
        }
    }

    // Clusters whose centres lie closer than 3 apart count as equal
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StopCluster stopCluster = (StopCluster) o;
        return TransportUtils.distFrom(latLng, stopCluster.latLng) < 3;
    }
}
