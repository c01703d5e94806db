/*
 * Pairs a stop with an id and a long distance, read from JSON with unknown fields ignored.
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
public final class Node {
    String id;
    Stop stop;
    long distance;
}
