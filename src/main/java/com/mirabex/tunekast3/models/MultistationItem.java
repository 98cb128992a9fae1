/*
 * Plain bean for one entry of a station group list: station id, display name, profile and logo
 * urls, genre, city, podcast flags and texts, and a divider flag; MultistationMaster groups and
 * looks up entries by its genre, city and stationId.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One station (or podcast) of a station group; a divider row of the picker when isDivider().
 */
public class MultistationItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored items readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * MultistationMaster.getStationByStationId compares this id with equals, so it must match
     * exactly, case included.
     */
    private String stationId;
    private String displayStationName;
    private String stationProfileUrl;
    private String logoUrl;
    /**
     * Entries with a null genre or city are left out of MultistationMaster's genre and city lists
     * and never match its filters.
     */
    private String genre;
    private String city;
    /**
     * The boolean fields default to false, so an item is not a podcast, is available and is not a
     * divider unless set otherwise.
     */
    private boolean podcast;
    private boolean notAvailable;
    /**
     * podcastLine2, podcastLine3 and podcastNextScreenUrl are reached through the underscore
     * accessors get_podcastLine2 and the like.
     */
    private String podcastLine2;
    private String podcastLine3;
    private String podcastNextScreenUrl;
    private String text1;
    private boolean divider;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getDisplayStationName() {
        return displayStationName;
    }

    public void setDisplayStationName(String displayStationName) {
        this.displayStationName = displayStationName;
    }

    /** The address of the station's profile, loaded when the station is chosen. */
    public String getStationProfileUrl() {
        return stationProfileUrl;
    }

    public void setStationProfileUrl(String stationProfileUrl) {
        this.stationProfileUrl = stationProfileUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isPodcast() {
        return podcast;
    }

    public void setPodcast(boolean podcast) {
        this.podcast = podcast;
    }

    public boolean isNotAvailable() {
        return notAvailable;
    }

    public void setNotAvailable(boolean notAvailable) {
        this.notAvailable = notAvailable;
    }

    public String get_podcastLine2() {
        return podcastLine2;
    }

    public void set_podcastLine2(String podcastLine2) {
        this.podcastLine2 = podcastLine2;
    }

    public String get_podcastLine3() {
        return podcastLine3;
    }

    public void set_podcastLine3(String podcastLine3) {
        this.podcastLine3 = podcastLine3;
    }

    public String get_podcastNextScreenUrl() {
        return podcastNextScreenUrl;
    }

    public void set_podcastNextScreenUrl(String podcastNextScreenUrl) {
        this.podcastNextScreenUrl = podcastNextScreenUrl;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }
}
