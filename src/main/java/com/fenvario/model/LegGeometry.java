/*
 * Holds an encoded polyline read from JSON and decodes it lazily into map points.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
public class LegGeometry {

    Integer length;
    String points;
    /**
     * Cache of decoded points, kept out of JSON and Java serialization; null means not yet
     * decoded.
     */
    @JsonIgnore
    transient List<LatLng> decode = null;

    /**
     * Decodes the encoded polyline once and caches the result.
     */
    @JsonIgnore
    public List<LatLng> decode() {
        // Every later call returns this same list instance.
        if (decode == null) {
            decode = PolyUtil.decode(getPoints());
        }
        return decode;
    }
}
