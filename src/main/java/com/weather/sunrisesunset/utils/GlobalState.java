package com.weather.sunrisesunset.utils;

import com.weather.sunrisesunset.Coordinates;

/**
 * Process-wide state: the last GPS coordinates and whether location permission was asked for.
 */
public class GlobalState {
    /**
     * Static, so these values last only while the process lives; a new process starts with null
     * and false.
     */
    private static Coordinates sunData;
    private static boolean ready;

    public static Coordinates getSunData() {
        return sunData;
    }

    public static void setSunData(Coordinates coordinates) {
        sunData = coordinates;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }
}
