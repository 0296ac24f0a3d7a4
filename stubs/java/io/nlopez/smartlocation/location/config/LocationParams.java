/*
 * Replacement for the SmartLocation library's request settings (not served by any registry).
 */
package io.nlopez.smartlocation.location.config;

public class LocationParams {

    /** Frequent, precise updates, as for turn-by-turn navigation. */
    public static final LocationParams NAVIGATION = new LocationParams(500, 0);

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
