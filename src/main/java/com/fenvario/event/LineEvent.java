package com.fenvario.event;

import com.fenvario.model.Route;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Event carrying routes and whether they are to be displayed.
 */
@Data
@AllArgsConstructor
public class LineEvent {
    private List<Route> routes;
    private boolean toDisplay;

    /**
     * Leaves routes null and display off.
     */
    public LineEvent() {
        toDisplay = false;
    }

    /**
     * Never requests display; use the two-argument constructor for that.
     */
    public LineEvent(List<Route> routes) {
        this.routes = routes;
        toDisplay = false;
    }
}
