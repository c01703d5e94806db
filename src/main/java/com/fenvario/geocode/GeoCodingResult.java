/*
 * Top-level geocoding response that Jackson fills with a type and the list of Feature entries.
 */
package com.fenvario.geocode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@lombok.Data
@JsonIgnoreProperties( ignoreUnknown = true )
public class GeoCodingResult
{
    private String type;
    private List<Feature> features;
}
