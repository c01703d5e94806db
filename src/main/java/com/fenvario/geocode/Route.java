/*
 * Pairs a start GeoCode and an end GeoCode and converts the pair to and from JSON with the shared
 * Jackson mapper. Equality and hashing use both endpoints, so two routes match only when from and
 * to each match under their own equals, and a reversed route is different. The no-argument
 * constructor and the setters let Jackson build a Route inside deserialize.
 */
package com.fenvario.geocode;

import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Objects;

@JsonIgnoreProperties( ignoreUnknown = true )
public class Route
{
    private GeoCode from;
    private GeoCode to;

    public Route(){}

    public Route( GeoCode from, GeoCode to )
    {
        this.from = from;
        this.to = to;
    }

    public GeoCode getFrom()
    {
        return from;
    }

    public void setFrom( GeoCode from )
    {
        this.from = from;
    }

    public GeoCode getTo()
    {
        return to;
    }

    public void setTo( GeoCode to )
    {
        this.to = to;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        Route route = ( Route ) o;
        // Null endpoints are allowed, because Objects.equal treats two nulls as equal.
        return ( Objects.equal( route.from, from ) &&
                Objects.equal( route.to, to ) );
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode( from, to );
    }


    /**
     * Parses JSON such as the output of serialize back into a Route, ignoring unknown keys and
     * throwing JsonProcessingException when the input is malformed.
     */
    public static Route deserialize( String routeString ) throws com.fasterxml.jackson.core.JsonProcessingException
    {
        return TransportUtils.MAPPER.readValue( routeString, Route.class );
    }

    @JsonIgnore
    public String serialize() throws com.fasterxml.jackson.core.JsonProcessingException
    {
        return TransportUtils.MAPPER.writeValueAsString( this);
    }

}
