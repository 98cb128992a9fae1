/*
 * Holds a station's configuration: its display name, colour, stream and service addresses, and its
 * timing and ad settings, all filled through setters. As a JsonStorable it also keeps a raw JSON
 * text and a load-complete flag, both stored and returned exactly as given. The JSON text is never
 * parsed into the fields or rebuilt from them, so after a setter runs the two can disagree.
 */
package com.mirabex.tunekast3.models;

import android.content.Context;

import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.Serializable;

/**
 * A station's settings: its name, home page and the addresses of its services.
 */
public class StationProfile implements Serializable, JsonStorable {

    /**
     * Fixed, so serialized profiles stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until set; this class checks no value.
     */
    private int stationType;
    private String displayStationName;
    /**
     * Kept as the server's text; any conversion into a colour happens in the reader, so this class
     * accepts any string.
     */
    private String themeColor;
    private String streamUrl;
    private String homePageUrl;
    private String stationListUrl;
    private boolean fullMultistationMenu;
    private String appSharingUrl;
    private String registrationUrl;
    private String logoUrl;
    private String logoMd5;
    /**
     * woSyncState and woSyncTimeout are stored exactly as given, default to 0, and carry no unit
     * in this class.
     */
    private int woSyncState;
    private int woSyncTimeout;
    /**
     * staticInterstitialTimeout and interstitialPoll also default to 0 until their setters are
     * called.
     */
    private int staticInterstitialTimeout;
    private String adMasterUrl;
    private int interstitialPoll;

    /**
     * isLoadComplete and jsonData serve the JsonStorable contract. No settings setter touches
     * them, so the flag stays as last set even when a field changes later.
     */
    private boolean isLoadComplete;
    private String jsonData;

    public int getStationType() {
        return stationType;
    }

    public void setStationType(int stationType) {
        this.stationType = stationType;
    }

    public String getDisplayStationName() {
        return displayStationName;
    }

    public void setDisplayStationName(String displayStationName) {
        this.displayStationName = displayStationName;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public void setHomePageUrl(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public String getStationListUrl() {
        return stationListUrl;
    }

    public void setStationListUrl(String stationListUrl) {
        this.stationListUrl = stationListUrl;
    }

    public boolean isFullMultistationMenu() {
        return fullMultistationMenu;
    }

    public void setFullMultistationMenu(boolean fullMultistationMenu) {
        this.fullMultistationMenu = fullMultistationMenu;
    }

    public String getAppSharingUrl() {
        return appSharingUrl;
    }

    public void setAppSharingUrl(String appSharingUrl) {
        this.appSharingUrl = appSharingUrl;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoMd5() {
        return logoMd5;
    }

    public void setLogoMd5(String logoMd5) {
        this.logoMd5 = logoMd5;
    }

    public int getWoSyncState() {
        return woSyncState;
    }

    public void setWoSyncState(int woSyncState) {
        this.woSyncState = woSyncState;
    }

    public int getWoSyncTimeout() {
        return woSyncTimeout;
    }

    public void setWoSyncTimeout(int woSyncTimeout) {
        this.woSyncTimeout = woSyncTimeout;
    }

    public String getAdMasterUrl() {
        return adMasterUrl;
    }

    public void setAdMasterUrl(String adMasterUrl) {
        this.adMasterUrl = adMasterUrl;
    }

    public int getInterstitialPoll() {
        return interstitialPoll;
    }

    public void setInterstitialPoll(int interstitialPoll) {
        this.interstitialPoll = interstitialPoll;
    }

    public int getStaticInterstitialTimeout() {
        return staticInterstitialTimeout;
    }

    public void setStaticInterstitialTimeout(int staticInterstitialTimeout) {
        this.staticInterstitialTimeout = staticInterstitialTimeout;
    }

    /**
     * The Context is unused. This returns whatever setJsonData last stored, and null before that.
     */
    @Override
    public String getJsonData(Context context) {
        return jsonData;
    }

    /**
     * Stores the text without parsing it; no field is filled from it here.
     */
    @Override
    public void setJsonData(String data) {
        jsonData = data;
    }

    /**
     * Reports only what setLoadComplete last set; false on a new instance.
     */
    @Override
    public boolean getLoadComplete() {
        return isLoadComplete;
    }

    @Override
    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }
}
