/*
 * Mutable wrapper around one StopsByRadiusDataContainer, set at construction and replaceable
 * through the setter; the getter returns the stored reference.
 */
package com.fenvario.event;

import com.fenvario.model.StopsByRadiusDataContainer;

/**
 * Holder for a stops container.
 * */
public class StopsWrapper {
    private StopsByRadiusDataContainer stops;

    public StopsWrapper(StopsByRadiusDataContainer stops) {
        this.stops = stops;
    }

    public StopsByRadiusDataContainer getStops() {
        return stops;
    }

    public void setStops(StopsByRadiusDataContainer stops) {
        this.stops = stops;
    }
}
