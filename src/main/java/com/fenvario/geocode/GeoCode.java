/*
 * Holds a place's name, city, coordinates and kind, and round-trips it through JSON with
 * TransportUtils.MAPPER. getClassName writes the runtime class as the "class" property, and the
 * type annotation reads it back, so deserialize returns the subclass that was written even though
 * it asks for GeoCode. The coordinates are also exposed as one "longitude,latitude" string and as
 * a Maps LatLng. The JsonIgnore accessors keep these derived forms out of the JSON, and unknown
 * properties are skipped on reading.
 */
package com.fenvario.geocode;

import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Objects;

import java.io.IOException;

/**
 * A place that a route can start or end at. Its JSON carries its class, also inside a list, so
 * deserialize brings back the same subclass. Coordinates are also given as one "longitude,latitude"
 * string.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "class")
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoCode {

    public enum GeoCodingType {
        ADDRESS,
        POINT_OF_INTEREST,
        STOP,
        MY_LOCATION
    }

    private String name;
    private String matchedName;
    private String lang;
    private String city;
    private double longitude;
    private double latitude;
    private int locTypeId;
    private GeoCodingType geoCodingType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMatchedName() {
        return matchedName;
    }

    public void setMatchedName(String matchedName) {
        this.matchedName = matchedName;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLocTypeId() {
        return locTypeId;
    }

    public void setLocTypeId(int locTypeId) {
        this.locTypeId = locTypeId;
    }

    public GeoCodingType getGeoCodingType() {
        return geoCodingType;
    }

    public void setGeoCodingType(GeoCodingType geoCodingType) {
        this.geoCodingType = geoCodingType;
    }

    /**
     * With EXISTING_PROPERTY, the type id comes from this getter rather than from a property
     * Jackson adds, so it must stay the runtime class name for deserialize to pick the right
     * subclass.
     */
    @JsonProperty("class")
    public String getClassName() {
        return getClass().getName();
    }

    @JsonIgnore
    public String getCoord() {
        // Longitude comes first: a place at latitude 60.1688, longitude 24.9404 gives
        // "24.9404,60.1688", the same order setCoords parses.
        return getLongitude() + "," + getLatitude();
    }

    /**
     * Takes "longitude,latitude".
     */
    @JsonIgnore
    public void setCoords(String coords) {
        // Needs two comma-separated numbers. Fewer parts throw ArrayIndexOutOfBoundsException, and
        // a part that is not a number throws NumberFormatException. Spaces around each part are
        // trimmed, and any parts after the second are ignored.
        String[] parts = coords.split(",");
        setLongitude(Double.parseDouble(parts[0].trim()));
        setLatitude(Double.parseDouble(parts[1].trim()));
    }

    @JsonIgnore
    public LatLng getLatLng() {
        // LatLng takes latitude first, the reverse of the coordinate string.
        return new LatLng(getLatitude(), getLongitude());
    }

    @JsonIgnore
    public String getPrimaryText() {
        return getName();
    }

    @JsonIgnore
    public String getSecondaryText() {
        return getCity();
    }

    @JsonIgnore
    public String getFullText() {
        return getName();
    }

    public String serialize() throws JsonProcessingException {
        return TransportUtils.MAPPER.writeValueAsString(this);
    }

    public static GeoCode deserialize(String json) throws IOException {
        return TransportUtils.MAPPER.readValue(json, GeoCode.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the same class can be equal, so two different subclasses with equal fields differ.
        // matchedName, lang and locTypeId are left out of the comparison, and hashCode uses the
        // same five fields as equals.
        if (o == null || getClass() != o.getClass()) return false;
        GeoCode that = (GeoCode) o;
        return Objects.equal(name, that.name) && Objects.equal(city, that.city)
                && longitude == that.longitude && latitude == that.latitude && geoCodingType == that.geoCodingType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, city, longitude, latitude, geoCodingType);
    }

    @Override
    public String toString() {
        return "GeoCode{name='" + name + "', city='" + city + "', latitude=" + latitude + ", longitude=" + longitude
                + ", geoCodingType=" + geoCodingType + '}';
    }
}
