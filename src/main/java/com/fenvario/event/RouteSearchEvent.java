/*
 * Collects itineraries into its own ArrayList; the constructor and addRoutes both append every
 * element, keeping duplicates.
 */
package com.fenvario.event;

import com.fenvario.model.Itinerary;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class RouteSearchEvent {
    List<Itinerary> itineraries = new ArrayList<>();

    /**
     * A null argument makes addAll throw.
     */
    public RouteSearchEvent(List<Itinerary> itineraryList) {
        this.itineraries.addAll(itineraryList);
    }

    public void addRoutes(List<Itinerary> itineraryList) {
        this.itineraries.addAll(itineraryList);
    }
}
