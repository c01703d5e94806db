/*
 * Lombok data holder for a list of stops, built empty or from a list directly.
 */
package com.fenvario.event;

import com.fenvario.model.Stop;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Event carrying requested stops.
 * */
@NoArgsConstructor
@Data
@AllArgsConstructor
public class RequestStopEvent {
    List<Stop> stops;
}
