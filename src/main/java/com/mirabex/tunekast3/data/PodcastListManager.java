package com.mirabex.tunekast3.data;

import android.text.TextUtils;

import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.PodcastEpisode;

import java.util.ArrayList;

/**
 * The episodes of a podcast loaded so far, page by page, and the episode on screen.
 */
public class PodcastListManager {

    private final ArrayList<Episode> episodeList = new ArrayList<>();
    private Episode choosenEpisode;
    private String nextListUrl;

    /** Starts the list anew with page when reset, else appends page. */
    public void setPodcastEpisode(boolean reset, PodcastEpisode page) {
        if (reset) {
            // Cleared first, so a reset page replaces the list.
            episodeList.clear();
        }
        // Appended in page order. Episodes that repeat across pages are not removed.
        episodeList.addAll(page.getEpisodes());
        // Replaced on every page, so only the last page decides the list's end.
        nextListUrl = page.getNextListUrl();
    }

    public void setChoosenEpisode(Episode episode) {
        choosenEpisode = episode;
    }

    public Episode getChoosenEpisode() {
        return choosenEpisode;
    }

    public ArrayList<Episode> getEpisodeList() {
        // The live list: callers' changes show up here.
        return episodeList;
    }

    /** True when the last page loaded names no next page. */
    public boolean isItemsListEnd() {
        return TextUtils.isEmpty(nextListUrl);
    }

    public String getNextListUrl() {
        return nextListUrl;
    }
}
