/*
 * Lombok data holder wrapping a stop list, with empty and all-fields constructors plus accessors.
 */
package com.fenvario.event;

import com.fenvario.model.Stop;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stop Holder
 * */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class StopEvent {
    private List<Stop> stops;
}
