/*
 * Holds one latitude and longitude pair as mutable boxed doubles, so a location can be stored,
 * handed to a lookup and later overwritten in place.
 */
package com.weather.sunrisesunset;

public class Coordinates {

    private Double latitude;
    private Double longitude;

    /**
     * Takes longitude first, then latitude.
     */
    public Coordinates(Double longitude, Double latitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
