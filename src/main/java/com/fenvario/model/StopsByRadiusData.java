/*
 * Wraps StopsByRadius under the stopsByRadius key, one nested level of the JSON response.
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
public final class StopsByRadiusData {

    StopsByRadius stopsByRadius;
}
