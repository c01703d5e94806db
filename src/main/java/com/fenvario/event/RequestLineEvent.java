/*
 * Holds requested routes with a display flag; Lombok generates accessors, equality and no-args and
 * all-args constructors.
 */
package com.fenvario.event;

import com.fenvario.model.Route;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Event carrying requested lines.
 * */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RequestLineEvent {
    private List<Route> lines;
    private boolean toDisplay;

    /**
     * The display flag starts false here.
     */
    public RequestLineEvent(List<Route> lines) {
        this.lines = lines;
        toDisplay = false;
    }
}
