/*
 * A GeoCode tagged as a point of interest that can carry a details block holding a type string.
 * The two-argument constructor calls the no-argument one, so hand-built instances and ones Jackson
 * creates both get the POINT_OF_INTEREST type. Equality and hashing combine GeoCode's own equality
 * with the details, and serialize writes the whole object with the shared Jackson mapper.
 */
package com.fenvario.geocode;

import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Objects;

@JsonIgnoreProperties( ignoreUnknown = true )
public class PointOfInterest extends GeoCode
{

    private PointOfInterestDetails details;

    public PointOfInterest()
    {
        super.setGeoCodingType( GeoCodingType.POINT_OF_INTEREST );
    }

    /**
     * Coordinates come as one string handed to setCoords; ReverseLocation builds that string as
     * longitude then latitude, separated by a comma.
     */
    public PointOfInterest( String name, String coords )
    {
        this();
        this.setName( name );
        this.setCoords( coords );
    }

    public PointOfInterestDetails getDetails()
    {
        return details;
    }

    public void setDetails( PointOfInterestDetails details )
    {
        this.details = details;
    }

    @Override
    public String toString()
    {
        return "PointOfInterest{" +
                "super=" + super.toString() +
                ", details=" + details +
                '}';
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        // The exact-class check stops a PointOfInterest from matching a plain GeoCode or another
        // subclass whose inherited fields are the same.
        if ( o == null || getClass() != o.getClass() ) return false;
        PointOfInterest that = ( PointOfInterest ) o;
        return super.equals( o ) && Objects.equal( details, that.details );
    }

    @Override
    public int hashCode()
    {
        // Mixes the parent hash with details, so objects that are equal under equals also hash
        // alike.
        return Objects.hashCode( super.hashCode(), details );
    }

    @Override
    public String serialize() throws JsonProcessingException
    {
        return TransportUtils.MAPPER.writeValueAsString( this );
    }

    /**
     * Details may be null: Objects.equal treats two null details as equal, and a null never equals
     * a non-null one.
     */
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class PointOfInterestDetails
    {
        private String poiType;

        public String getPoiType()
        {
            return poiType;
        }

        public void setPoiType( String poiType )
        {
            this.poiType = poiType;
        }

        @Override
        public String toString()
        {
            return "PointOfInterestDetails{" +
                    "poiType='" + poiType + '\'' +
                    '}';
        }

        @Override
        public boolean equals( Object o )
        {
            if ( this == o ) return true;
            if ( o == null || getClass() != o.getClass() ) return false;
            PointOfInterestDetails that = ( PointOfInterestDetails ) o;
            return Objects.equal( that.poiType, poiType );
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode( poiType );
        }
    }
}
