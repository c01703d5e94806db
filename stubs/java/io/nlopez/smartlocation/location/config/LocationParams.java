package io.nlopez.smartlocation.location.config;

/**
 * Replacement for SmartLocation's update settings: how often and after how many metres.
 */
public class LocationParams {
    public static final LocationParams NAVIGATION = new LocationParams(500, 0);
    /**
     * Same interval and distance as the library, but without its accuracy level.
     */
    public static final LocationParams BEST_EFFORT = new LocationParams(2500, 150);

    private final long interval;
    private final float distance;

    public LocationParams(long interval, float distance) {
        this.interval = interval;
        this.distance = distance;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }
}
