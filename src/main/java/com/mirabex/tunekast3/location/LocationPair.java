package com.mirabex.tunekast3.location;

/**
 * A position as the station's services take it: latitude and longitude in degrees, as text;
 * both null when no position could be had.
 */
public class LocationPair {

    /**
     * Written from String.valueOf of a double, e.g. 52.52 gives "52.52".
     */
    private final String lat;
    private final String lon;

    public LocationPair(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
