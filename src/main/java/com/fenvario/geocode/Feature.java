/*
 * Holds one feature of a GeoJSON-style geocoding response: a type, a geometry and a block of
 * descriptive properties. Jackson fills it and skips unknown keys instead of failing the parse,
 * and Lombok generates the accessors, equals, hashCode and toString.
 */
package com.fenvario.geocode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@lombok.Data
@JsonIgnoreProperties( ignoreUnknown = true )
public class Feature
{
    private String type;
    private Geometry geometry;
    private Properties properties;

    @lombok.Data
    @JsonIgnoreProperties( ignoreUnknown = true )
    public static class Properties
    {
        private String id;
        private String gid;
        private String layer;
        private String source;
        /**
         * Underscored names match the JSON keys as written, and Lombok builds accessors such as
         * getSource_id from them.
         */
        private String source_id;
        private String name;
        private String postalcode;
        private String postalcode_gid;
        private Double confidence;
        private String accuracy;
        private String country;
        private String country_gid;
        private String country_a;
        private String region;
        private String region_gid;
        private String localadmin;
        private String localadmin_gid;
        private String locality;
        private String locality_gid;
        private String neighbourhood;
        private String neighbourhood_gid;
        private String label;
    }
}
