/*
 * A singleton that holds the current station profile. It is null until setStationProfile is first
 * called, and each later call replaces it.
 */
package com.mirabex.tunekast3.data;

import com.google.inject.Singleton;
import com.mirabex.tunekast3.models.StationProfile;

/**
 * Holds the station that is loaded now.
 */
@Singleton
public class DataManager {

    private StationProfile stationProfile;

    public StationProfile getStationProfile() {
        return stationProfile;
    }

    public void setStationProfile(StationProfile stationProfile) {
        this.stationProfile = stationProfile;
    }
}
