/*
 * One variant of a route: its ordered stops, geometry and direction, read from JSON with unknown
 * fields skipped. toCode builds a label from the code, and toLine joins that label with the
 * headsign.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public final class TripPattern {
    String id, gtfsId;
    Route route;
    String code, headsign;
    List<Stop> stops;
    List<Coordinate> geometry;
    Integer directionId;

    @Override
    public String toString() {
        return "Pattern(id=" + getId() + ", gtfsId=" + getGtfsId() + ", route=" + getRoute() + ", code=" + getCode()
                + ", headsign=" + getHeadsign() + ", stops=" + getStops() + ", geometry=" + getGeometry()
                + ", directionId=" + getDirectionId() + ")";
    }

    @JsonIgnore
    public String toCode(){
        // Code must contain a colon, since parts[1] is read outside the try; "A:1234:0" gives
        // "1234" padded to six characters plus "1", i.e. "1234  1". A non-numeric third part is
        // reported and the bare second part returned.
        String[] parts = code.split(":");
        String ret = parts[1];
        try {
            if (parts.length > 2) {
                String part1 = "" +  (Integer.parseInt(parts[2]) + 1);
                while (ret.length() + part1.length() < 7) {
                    ret += " ";
                }
                ret += part1;
            }
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
        return ret;
    }

    @JsonIgnore
    public String toLine(){
        return toCode() + ":" + headsign;
    }
}
