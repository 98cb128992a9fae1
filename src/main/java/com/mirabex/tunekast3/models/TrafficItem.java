/*
 * Holds one traffic report as mutable fields filled by setters. The road-condition code starts at
 * -1, so a report that was never given one reads as none. hasSameId compares two reports by id
 * alone and ignores every other field.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One traffic report: its road, condition, picture and audio.
 */
public class TrafficItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String audioUrl;
    private String imageUrl;
    private String imageMd5;
    /**
     * Starts at -1 rather than 0, so a report whose condition was never set stays distinct from
     * every listed code.
     */
    private int roadCondition = -1;
    private String line1;
    private String line2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageMd5() {
        return imageMd5;
    }

    public void setImageMd5(String imageMd5) {
        this.imageMd5 = imageMd5;
    }

    /** 1 green, 2 yellow, 3 red, 4 black; -1 none. */
    public int getRoadCondition() {
        return roadCondition;
    }

    public void setRoadCondition(int roadCondition) {
        this.roadCondition = roadCondition;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    /**
     * Returns false when other is null or this id is null, so two reports with null ids never
     * match. Ids "12" and "12" match even if their lines, image or audio differ.
     */
    public boolean hasSameId(TrafficItem other) {
        return other != null && id != null && id.equals(other.getId());
    }
}
