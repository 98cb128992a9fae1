/*
 * Holds one episode together with copies of its podcast's name, description, url, image data,
 * pre-roll settings and interstitial ad data, so the item can be played or listed without the
 * podcast object; being Serializable, the whole graph, including the Episode and
 * AdInterstitialData, is serialized with it.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * An episode as the player and the downloads keep it: the episode with its podcast's data. Its id
 * is the episode's audio url.
 */
public class DownloadItem implements Serializable {

    /**
     * A fixed serialVersionUID lets stored instances still deserialize after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The episode is the item's identity: getId and toString both read its audio url.
     */
    private Episode episode;
    private String podcastId;
    private String podcastName;
    private String podcastDescription;
    private String podcastUrl;
    private String podcastImgUrl;
    /**
     * The image checksum, height and width travel with the image url and are stored as given.
     */
    private String podcastImgMd5;
    private int podcastImgHeight;
    private int podcastImgWidth;
    private String podcastPreRollAudioUrl;
    private int podcastPreRollAudioVideoState;
    private int podcastPreRollVideoPeriod;
    private AdInterstitialData adInterstitialData;
    /**
     * Stored apart from the episode's own title.
     */
    private String trackName;

    /**
     * Null when no episode is set or the episode has no audio url; two items whose episodes share
     * an audio url get the same id.
     */
    public String getId() {
        return episode == null ? null : episode.getAudioUrl();
    }

    public Episode getEpisode() {
        return episode;
    }

    /**
     * Replacing the episode changes the id, since the id is read from it on every call.
     */
    public void setEpisode(Episode episode) {
        this.episode = episode;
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

    public String getPodcastUrl() {
        return podcastUrl;
    }

    public void setPodcastUrl(String podcastUrl) {
        this.podcastUrl = podcastUrl;
    }

    public String getPodcastImgUrl() {
        return podcastImgUrl;
    }

    public void setPodcastImgUrl(String podcastImgUrl) {
        this.podcastImgUrl = podcastImgUrl;
    }

    public String getPodcastImgMd5() {
        return podcastImgMd5;
    }

    public void setPodcastImgMd5(String podcastImgMd5) {
        this.podcastImgMd5 = podcastImgMd5;
    }

    public int getPodcastImgHeight() {
        return podcastImgHeight;
    }

    public void setPodcastImgHeight(int podcastImgHeight) {
        this.podcastImgHeight = podcastImgHeight;
    }

    public int getPodcastImgWidth() {
        return podcastImgWidth;
    }

    public void setPodcastImgWidth(int podcastImgWidth) {
        this.podcastImgWidth = podcastImgWidth;
    }

    public String getPodcastPreRollAudioUrl() {
        return podcastPreRollAudioUrl;
    }

    public void setPodcastPreRollAudioUrl(String podcastPreRollAudioUrl) {
        this.podcastPreRollAudioUrl = podcastPreRollAudioUrl;
    }

    public int getPodcastPreRollAudioVideoState() {
        return podcastPreRollAudioVideoState;
    }

    public void setPodcastPreRollAudioVideoState(int podcastPreRollAudioVideoState) {
        this.podcastPreRollAudioVideoState = podcastPreRollAudioVideoState;
    }

    public int getPodcastPreRollVideoPeriod() {
        return podcastPreRollVideoPeriod;
    }

    public void setPodcastPreRollVideoPeriod(int podcastPreRollVideoPeriod) {
        this.podcastPreRollVideoPeriod = podcastPreRollVideoPeriod;
    }

    public AdInterstitialData getAdInterstitialData() {
        return adInterstitialData;
    }

    public void setAdInterstitialData(AdInterstitialData adInterstitialData) {
        this.adInterstitialData = adInterstitialData;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    @Override
    public String toString() {
        // Shows only the id and the podcast name, for example DownloadItem{null, Morning Show}
        // when no episode is set.
        return "DownloadItem{" + getId() + ", " + podcastName + "}";
    }
}
