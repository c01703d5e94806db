/*
 * A GeoCode for a transit stop that carries optional stop details and can turn itself into a Stop
 * model. The constructor tags each instance with the STOP type, and equality, hashing and display
 * text combine the base geocode with the details. When details is null, the secondary text is
 * empty and toStop returns null, so callers must handle both.
 */
package com.fenvario.geocode;

import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StopGeocode extends GeoCode {
    private StopDetails details;

    /**
     * Jackson also uses this constructor, so deserialized instances start out as STOP unless the
     * JSON sets another type.
     */
    public StopGeocode() {
        super.setGeoCodingType(GeoCode.GeoCodingType.STOP);
    }

    @Override
    public String toString() {
        return "StopGeocode{" +
                "super=" + super.toString() +
                ", details=" + details +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a plain GeoCode never equals a StopGeocode, even when the
        // shared fields match.
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields must match first, and then the details are compared null-safely.
        if (!super.equals(o)) return false;
        StopGeocode that = (StopGeocode) o;
        return Objects.equal(that.details, details);
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the details, so objects that are equal under equals also
        // hash the same.
        return Objects.hashCode(super.hashCode(), details);
    }

    /**
     * Writes the whole object, details included, through the shared mapper.
     */
    @Override
    public String serialize() throws JsonProcessingException {
        return TransportUtils.MAPPER.writeValueAsString(this);
    }

    @Override
    @JsonIgnore
    public String getPrimaryText() {
        // Adds the city after the base text, e.g. base "Central" with city "Springfield" gives
        // "Central, Springfield".
        return super.getPrimaryText() + ", " + getCity();
    }

    @Override
    @JsonIgnore
    public String getSecondaryText() {
        if (details != null) {
            // Gives an empty string when shortCode is null, so callers never get null here.
            return Optional.fromNullable(details.shortCode).or("");
        } else {
            return "";
        }
    }

    /**
     * Returns null when details is missing. Otherwise name, city and coordinates come from the
     * base geocode, and code, short code, address and lines come from details.
     */
    public Stop toStop() {
        if (details != null) {
            Stop stop = new Stop();
            stop.setCode(details.getCode());
            stop.setCodeShort(details.getShortCode());
            stop.setCity(getCity());
            stop.setAddress(details.getAddress());
            stop.setName(getName());
            stop.setLines(details.getLines());
            stop.setCoords(getCoord());
            return stop;
        } else {
            return null;
        }
    }

    /**
     * Stop-specific fields from the geocoding response. Unknown JSON keys are skipped, so extra
     * fields from the server do not break parsing.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StopDetails {
        private String address;
        private String code;
        private String shortCode;
        private float changeCost;
        private List<String> lines;
        private int transport_type_id;

        @Override
        public String toString() {
            return "StopDetails{" +
                    "address='" + address + '\'' +
                    ", code='" + code + '\'' +
                    ", shortCode='" + shortCode + '\'' +
                    ", changeCost=" + changeCost +
                    ", lines=" + lines +
                    ", transport_type_id=" + transport_type_id +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            StopGeocode.StopDetails that = (StopGeocode.StopDetails) o;
            // Compares all six fields; changeCost and transport_type_id are boxed here and
            // compared by value.
            return Objects.equal(address, that.address) &&
                    Objects.equal(code, that.code) &&
                    Objects.equal(shortCode, that.shortCode) &&
                    Objects.equal(changeCost, that.changeCost) &&
                    Objects.equal(lines, that.lines) &&
                    Objects.equal(transport_type_id, that.transport_type_id);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(address, code, shortCode, changeCost, lines, transport_type_id);
        }
    }
}
