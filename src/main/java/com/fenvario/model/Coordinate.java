/*
 * A package-private JSON latitude and longitude pair that converts to a map LatLng.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
class Coordinate {
    Double lat;
    Double lon;

    @JsonIgnore
    public LatLng toLatLong() {
        return new LatLng(lat, lon);
    }
}
