/*
 * Geometry block of a Feature: a type string and its numeric coordinates, bound by Jackson.
 */
package com.fenvario.geocode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@lombok.Data
@JsonIgnoreProperties( ignoreUnknown = true )
public class Geometry
{
    private String type;
    private List<Double> coordinates;
}
