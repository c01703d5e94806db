/*
 * Holds a list of routes read from JSON, ignoring any other fields.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class Routes {
    List<Route> routes;
}
