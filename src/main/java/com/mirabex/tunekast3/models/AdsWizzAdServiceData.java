/*
 * Holds the data for one ad as plain strings set by the caller: the media file, the companion's
 * display and click fields, and a map of tracking events. Nothing is parsed or checked on set.
 * hasMedia and hasCompanion are the only checks, and each tests that one URL is present.
 */
package com.mirabex.tunekast3.models;

import com.axhive.utils.StringUtils;

import java.util.Map;

public class AdsWizzAdServiceData {
    private String adId;

    private String mediaFileUrl;
    private String mediaFileType;
    /**
     * Kept as text like the other sizes; no numeric conversion happens here.
     */
    private String mediaFileBitrate;

    private String companionType;
    /**
     * The explicit null matches Java's default for fields, so hasCompanion is false until
     * setCompanionUrl stores a non-empty value.
     */
    private String companionUrl = null;
    private String companionClickUrl = null;
    private String companionClickTrackingUrl = null;
    private String companionWidth;
    private String companionHeight;
    private String companionAltText;

    /**
     * Stored by reference as passed and null until set; the getter hands back that same map, so
     * changes by callers show here.
     */
    private Map<String, String> trackingEvents;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public Map<String, String> getTrackingEvents() {
        return trackingEvents;
    }

    public void setTrackingEvents(Map<String, String> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    public void setMediaFileUrl(String mediaFileUrl) {
        this.mediaFileUrl = mediaFileUrl;
    }

    public String getMediaFileType() {
        return mediaFileType;
    }

    public void setMediaFileType(String mediaFileType) {
        this.mediaFileType = mediaFileType;
    }

    public String getMediaFileBitrate() {
        return mediaFileBitrate;
    }

    public void setMediaFileBitrate(String mediaFileBitrate) {
        this.mediaFileBitrate = mediaFileBitrate;
    }


    public String getCompanionUrl() {
        return companionUrl;
    }

    public void setCompanionUrl(String companionUrl) {
        this.companionUrl = companionUrl;
    }

    public String getCompanionAltText() {
        return companionAltText;
    }

    public void setCompanionAltText(String companionAltText) {
        this.companionAltText = companionAltText;
    }

    public String getCompanionType() {
        return companionType;
    }

    public void setCompanionType(String companionType) {
        this.companionType = companionType;
    }

    public String getCompanionClickUrl() {
        return companionClickUrl;
    }

    public void setCompanionClickUrl(String companionClickUrl) {
        this.companionClickUrl = companionClickUrl;
    }

    public String getCompanionClickTrackingUrl() {
        return companionClickTrackingUrl;
    }

    public void setCompanionClickTrackingUrl(String companionClickTrackingUrl) {
        this.companionClickTrackingUrl = companionClickTrackingUrl;
    }

    public String getCompanionWidth() {
        return companionWidth;
    }

    public void setCompanionWidth(String companionWidth) {
        this.companionWidth = companionWidth;
    }

    public String getCompanionHeight() {
        return companionHeight;
    }

    public void setCompanionHeight(String companionHeight) {
        this.companionHeight = companionHeight;
    }

    /**
     * The null test comes first so the empty check is never reached with null; a URL of null or
     * empty both give false.
     */
    public boolean hasMedia(){
        return mediaFileUrl != null && StringUtils.isNotEmpty(mediaFileUrl);
    }

    /**
     * Same rule as hasMedia, but only companionUrl is tested; click, tracking and size fields can
     * be set while this still returns false.
     */
    public boolean hasCompanion(){
        return companionUrl != null && StringUtils.isNotEmpty(companionUrl);
    }

}
