/*
 * Holds a station group's page texts, tab names and station list, and derives genre and city lists
 * and filtered sublists from the stations by walking the list on each call. As a JsonStorable it
 * also keeps the raw JSON text it was built from and a load-complete flag, both only stored and
 * returned here.
 */
package com.mirabex.tunekast3.models;

import android.content.Context;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.util.ArrayList;
import java.util.List;

/**
 * A station group: its stations and podcasts, the picker's tabs and texts.
 */
public class MultistationMaster implements JsonStorable {

    private String pageName;
    private String pageTitle;
    private String pageSubTitle;
    private String[] tabs;
    private String noAvailableMessage;
    private String lastPlayedStationId;
    /**
     * The list is final and handed out live by getStations, so callers fill and change it in
     * place.
     */
    private final List<MultistationItem> stations = new ArrayList<>();

    private boolean isLoadComplete;
    private String jsonData;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageSubTitle() {
        return pageSubTitle;
    }

    public void setPageSubTitle(String pageSubTitle) {
        this.pageSubTitle = pageSubTitle;
    }

    /** The tab names, null when the group has no tabs. */
    public String[] getTabs() {
        return tabs;
    }

    public void setTabs(String[] tabs) {
        this.tabs = tabs;
    }

    public String getNoAvailableMessage() {
        return noAvailableMessage;
    }

    public void setNoAvailableMessage(String noAvailableMessage) {
        this.noAvailableMessage = noAvailableMessage;
    }

    public String getLastPlayedStationId() {
        return lastPlayedStationId;
    }

    public void setLastPlayedStationId(String lastPlayedStationId) {
        this.lastPlayedStationId = lastPlayedStationId;
    }

    public List<MultistationItem> getStations() {
        return stations;
    }

    /** The genres of the stations, each once, in the order they first appear. */
    public List<String> getGenres() {
        // Example: genres Rock, null, Pop, Rock give [Rock, Pop]; matching is by equals, so Rock
        // and rock would both be kept.
        List<String> genres = new ArrayList<>();
        for (MultistationItem item : stations) {
            if (item.getGenre() != null && !genres.contains(item.getGenre())) {
                genres.add(item.getGenre());
            }
        }
        return genres;
    }

    /**
     * Same walk as getGenres, over cities; an empty list when no station has a city.
     */
    public List<String> getCites() {
        List<String> cities = new ArrayList<>();
        for (MultistationItem item : stations) {
            if (item.getCity() != null && !cities.contains(item.getCity())) {
                cities.add(item.getCity());
            }
        }
        return cities;
    }

    public ArrayList<MultistationItem> getStationsByGenre(String genre) {
        ArrayList<MultistationItem> result = new ArrayList<>();
        for (MultistationItem item : stations) {
            // genre must not be null, since equals is called on it; stations with a null genre
            // never match, and a fresh list is returned each call, empty when none match.
            if (genre.equals(item.getGenre())) {
                result.add(item);
            }
        }
        return result;
    }

    public ArrayList<MultistationItem> getStationsByCity(String city) {
        ArrayList<MultistationItem> result = new ArrayList<>();
        for (MultistationItem item : stations) {
            // Same rule as getStationsByGenre: city must not be null.
            if (city.equals(item.getCity())) {
                result.add(item);
            }
        }
        return result;
    }

    public MultistationItem getStationByStationId(String stationId) {
        for (MultistationItem item : stations) {
            // Returns the first station with this id, or null when none has it; stationId must not
            // be null.
            if (stationId.equals(item.getStationId())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String getJsonData(Context context) {
        // The context is not used; the stored text comes back as set, null before any setJsonData.
        return jsonData;
    }

    @Override
    public void setJsonData(String data) {
        jsonData = data;
    }

    @Override
    public boolean getLoadComplete() {
        return isLoadComplete;
    }

    @Override
    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }
}
