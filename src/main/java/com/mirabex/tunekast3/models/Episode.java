/*
 * One podcast episode: title, description and duration text, plus image and audio urls; equality
 * and hashing follow the audio url only.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * One episode of a podcast. Two episodes are the same episode when their audio urls match.
 */
public class Episode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Title, description and duration start as empty strings, while imageUrl and audioUrl start
     * null.
     */
    private String episodeTitle = "";
    private String episodeDescription = "";
    private String duration = "";
    private String imageUrl;
    private String audioUrl;

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getEpisodeDescription() {
        return episodeDescription;
    }

    public void setEpisodeDescription(String episodeDescription) {
        this.episodeDescription = episodeDescription;
    }

    /** Whole seconds as text; "" when unknown. */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    @Override
    public boolean equals(Object o) {
        // The other fields are ignored; with a null audioUrl the result is always false, even for
        // the same object.
        return o instanceof Episode && audioUrl != null && audioUrl.equals(((Episode) o).audioUrl);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal audio urls give equal hashes, and 0 stands for a missing url.
        return audioUrl == null ? 0 : audioUrl.hashCode();
    }
}
