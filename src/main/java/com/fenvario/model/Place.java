/*
 * Named point, optionally tied to a stop, read from JSON while unknown fields are skipped.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Place {
    Double lat, lon;
    String name;
    Stop stop;

    /**
     * Unboxing needs both lat and lon to be non-null.
     */
    @JsonIgnore
    public LatLng getLatLng(){
        return new LatLng(lat, lon);
    }

}
