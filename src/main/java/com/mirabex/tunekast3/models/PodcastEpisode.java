/*
 * Holds one page of a podcast's episodes, together with the podcast's metadata, its pre-roll
 * settings and the link to the next page. A parser fills it through the setters and by adding to
 * the list that getEpisodes returns. copyFrom replaces every field with another page's values,
 * including the episode list itself, so afterwards both objects hold the same list object.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a podcast's episode list, with the podcast's own data. The next page, if any, is at
 * nextListUrl.
 */
public class PodcastEpisode implements Serializable {

    /**
     * Fixed, so that serialized instances stay readable while the class keeps a compatible shape;
     * change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String podcastId;
    private String podcastName;
    private String podcastDescription;
    private String imgUrl;
    private String imgUrlMd5;
    /**
     * imgHeight and imgWidth stay 0 when no size is set; this class draws no meaning from 0.
     */
    private int imgHeight;
    private int imgWidth;
    private String preRollAudioUrl;
    private int preRollVideoPreRollAudio;
    private int preRollVideoRestartTimeout;
    private AdInterstitialData preRollVideoData;
    private String searchUrl;
    /**
     * Left null until setNextListUrl is called; this class only stores the address and never
     * follows it.
     */
    private String nextListUrl;
    /**
     * Starts empty rather than null, so episodes can be added through getEpisodes right after
     * construction.
     */
    private ArrayList<Episode> episodes = new ArrayList<>();

    /** Takes over every value of a later page. */
    public void copyFrom(PodcastEpisode page) {
        // Every field is overwritten, even with null or 0 taken from the other page, so a value
        // present only on this page is lost. episodes is assigned by reference, not copied, so
        // this page's earlier list is dropped rather than merged with the new one.
        name = page.name;
        podcastId = page.podcastId;
        podcastName = page.podcastName;
        podcastDescription = page.podcastDescription;
        imgUrl = page.imgUrl;
        imgUrlMd5 = page.imgUrlMd5;
        imgHeight = page.imgHeight;
        imgWidth = page.imgWidth;
        preRollAudioUrl = page.preRollAudioUrl;
        preRollVideoPreRollAudio = page.preRollVideoPreRollAudio;
        preRollVideoRestartTimeout = page.preRollVideoRestartTimeout;
        preRollVideoData = page.preRollVideoData;
        searchUrl = page.searchUrl;
        nextListUrl = page.nextListUrl;
        episodes = page.episodes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public void setPodcastId(String podcastId) {
        this.podcastId = podcastId;
    }

    public String getPodcastName() {
        return podcastName;
    }

    public void setPodcastName(String podcastName) {
        this.podcastName = podcastName;
    }

    public String getPodcastDescription() {
        return podcastDescription;
    }

    public void setPodcastDescription(String podcastDescription) {
        this.podcastDescription = podcastDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrlMd5() {
        return imgUrlMd5;
    }

    public void setImgUrlMd5(String imgUrlMd5) {
        this.imgUrlMd5 = imgUrlMd5;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getPreRollAudioUrl() {
        return preRollAudioUrl;
    }

    public void setPreRollAudioUrl(String preRollAudioUrl) {
        this.preRollAudioUrl = preRollAudioUrl;
    }

    /** 1 when the pre-roll audio plays before the episodes. */
    public int getPreRollVideoPreRollAudio() {
        return preRollVideoPreRollAudio;
    }

    public void setPreRollVideoPreRollAudio(int preRollVideoPreRollAudio) {
        this.preRollVideoPreRollAudio = preRollVideoPreRollAudio;
    }

    /** Seconds before the pre-roll plays again. */
    public int getPreRollVideoRestartTimeout() {
        return preRollVideoRestartTimeout;
    }

    public void setPreRollVideoRestartTimeout(int preRollVideoRestartTimeout) {
        this.preRollVideoRestartTimeout = preRollVideoRestartTimeout;
    }

    /** The pre-roll video's ad, or null. */
    public AdInterstitialData extractPreRollVideoData() {
        return preRollVideoData;
    }

    public void setPreRollVideoData(AdInterstitialData preRollVideoData) {
        this.preRollVideoData = preRollVideoData;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getNextListUrl() {
        return nextListUrl;
    }

    public void setNextListUrl(String nextListUrl) {
        this.nextListUrl = nextListUrl;
    }

    /**
     * Returns the live list, so a caller that adds or removes episodes changes this page directly.
     */
    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }
}
