/*
 * A trip read from JSON, linking its id and direction to the Route and TripPattern it belongs to.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
public class Trip {
    String id;
    String directionId;
    Route route;
    TripPattern pattern;

}
