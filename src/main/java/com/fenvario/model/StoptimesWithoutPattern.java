/*
 * One departure at a stop, read from JSON, which toDeparture turns into a geocode Departure
 * carrying an absolute time plus formatted hour and date strings.
 */
package com.fenvario.model;

import com.fenvario.geocode.Stop.Departure;
import com.fenvario.utils.TransportUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Calendar;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
public class StoptimesWithoutPattern {

    boolean realtime;
    long realtimeDeparture;
    long serviceDay;
    String headsign;
    Trip trip;

    @JsonIgnore
    public long getTime(){
        // Service day seconds plus departure seconds, times 1000 for milliseconds; for example,
        // serviceDay 1000 and realtimeDeparture 60 give 1,060,000.
        return (serviceDay + realtimeDeparture) * 1000;
    }

    @JsonIgnore
    public Departure toDeparture() {
        Departure departure = new Departure();

        departure.setRealTime(realtime);
        // Needs trip and its route to be set, since the route short name becomes the departure
        // code.
        departure.setCode(trip.getRoute().getShortName());

        //parse epoch to Date and Hour strings
        Calendar cal = Calendar.getInstance();
        // The calendar carries the default time zone and locale and is passed to TransportUtils to
        // build the hour and date strings.
        cal.setTimeInMillis(getTime());

        departure.setEpochTime(cal.getTimeInMillis());

        String hourParam = TransportUtils.getHourParam(cal);
        String dateParam = TransportUtils.getDateParam(cal);

        departure.setTime(hourParam);
        departure.setDate(dateParam);

        return departure;
    }
}
