/*
 * Represents the device's current position as a MY_LOCATION GeoCode that wraps another GeoCode.
 * When built from an Android Location, the wrapped object is a PointOfInterest with an empty name
 * and a "longitude,latitude" coords string. The overridden location getters and setters pass
 * straight through to the wrapped object and are hidden from JSON, so those values are serialized
 * only inside reverseLocation. The no-argument constructor leaves the wrapped object null, so
 * setReverseLocation or Jackson must fill it before any delegated accessor runs, or that accessor
 * throws NullPointerException.
 */
package com.fenvario.geocode;

import android.location.Location;

import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;

// Delegates location data to the wrapped reverse-geocoded location
public class ReverseLocation extends GeoCode
{
    private GeoCode reverseLocation;

    public ReverseLocation()
    {
        super.setGeoCodingType( GeoCodingType.MY_LOCATION );
    }

    public ReverseLocation( Location location )
    {
        super.setGeoCodingType( GeoCodingType.MY_LOCATION );

        // For example, longitude 13.4 and latitude 52.5 give "13.4,52.5", because string
        // concatenation formats each double with Double.toString.
        reverseLocation = new PointOfInterest( "",location.getLongitude() + "," + location.getLatitude());
    }

    public GeoCode getReverseLocation() {
        return reverseLocation;
    }

    public void setReverseLocation(GeoCode reverseLocation) {
        this.reverseLocation = reverseLocation;
    }

    /**
     * Ignored for JSON, so the coordinate is written only once, inside the serialized
     * reverseLocation.
     */
    @JsonIgnore
    @Override
    public String getCoord()
    {
        return reverseLocation.getCoord();
    }

    @JsonIgnore
    @Override
    public int getLocTypeId()
    {
        return reverseLocation.getLocTypeId();
    }

    @JsonIgnore
    @Override
    public void setLocTypeId( int locTypeId )
    {
        // Setters write through to the wrapped GeoCode, so anything else holding that same object
        // sees the change.
        this.reverseLocation.setLocTypeId( locTypeId );
    }

    @JsonIgnore
    @Override
    public String getName()
    {
        return reverseLocation.getName();
    }

    @JsonIgnore
    @Override
    public void setName( String name )
    {
        this.reverseLocation.setName( name );
    }

    @JsonIgnore
    @Override
    public String getMatchedName()
    {
        return reverseLocation.getMatchedName();
    }

    @JsonIgnore
    @Override
    public void setMatchedName( String matchedName )
    {
        this.reverseLocation.setMatchedName( matchedName );
    }

    @JsonIgnore
    @Override
    public String getLang()
    {
        return reverseLocation.getLang();
    }

    @JsonIgnore
    @Override
    public void setLang( String lang )
    {
        this.reverseLocation.setLang( lang );
    }

    @JsonIgnore
    @Override
    public String getCity()
    {
        return reverseLocation.getCity();
    }

    @JsonIgnore
    @Override
    public void setCity( String city )
    {
        this.reverseLocation.setCity( city );
    }

    @JsonIgnore
    @Override
    public double getLongitude()
    {
        return reverseLocation.getLongitude();
    }

    @JsonIgnore
    @Override
    public void setLongitude( double longitude )
    {
        this.reverseLocation.setLongitude( longitude );
    }

    @JsonIgnore
    @Override
    public double getLatitude()
    {
        return reverseLocation.getLatitude();
    }

    @JsonIgnore
    @Override
    public void setLatitude( double latitude )
    {
        this.reverseLocation.setLatitude( latitude );
    }

    @Override
    public String serialize() throws JsonProcessingException
    {
        return TransportUtils.MAPPER.writeValueAsString(this);
    }


    // Any two "my location" entries are considered equal
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with the class-only equals, and it puts every instance
        // in the same hash bucket.
        return 0;
    }
}
