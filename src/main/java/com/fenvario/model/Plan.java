/*
 * Carries the list of itineraries found for a trip plan; other JSON fields are ignored on reading.
 */
package com.fenvario.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Plan {
    List<Itinerary> itineraries;
}
