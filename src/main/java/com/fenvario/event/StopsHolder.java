/*
 * Plain mutable holder for a list of stops; the list reference is stored as given, not copied.
 */
package com.fenvario.event;

import com.fenvario.model.Stop;

import java.util.List;

public class StopsHolder {
    private List<Stop> stops;

    public StopsHolder(List<Stop> stops) {
        this.stops = stops;
    }

    /**
     * Leaves stops null.
     */
    public StopsHolder() {
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }
}
