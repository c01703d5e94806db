package com.fenvario.event;

import com.fenvario.geocode.GeoCodingResult;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Event to handle geo codes.
 * */
@Data
@AllArgsConstructor
public class GeoCodingEvent {
    /**
     * Package-private, but Lombok still generates public accessors for it.
     */
    GeoCodingResult geoCodings;
}
