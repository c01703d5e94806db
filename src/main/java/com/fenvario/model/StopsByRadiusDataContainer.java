/*
 * Outermost level of the stops-by-radius response, holding its data object and ignoring unknown
 * keys.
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
public class StopsByRadiusDataContainer {

    StopsByRadiusData data;
}
