package com.fenvario.geocode;

import java.util.List;

import lombok.Data;

/**
 * A stop as the geocoder describes it, with its lines as JORE codes and its "longitude,latitude".
 */
@Data
public class Stop {
    private String code;
    private String codeShort;
    private String city;
    private String address;
    private String name;
    private List<String> lines;
    private String coords;

    /**
     * One departure from a stop: the line, whether the time is real time, and the time.
     */
    @Data
    public static class Departure {
        private boolean realTime;
        private String code;
        private long epochTime;
        private String time;
        private String date;
    }
}
