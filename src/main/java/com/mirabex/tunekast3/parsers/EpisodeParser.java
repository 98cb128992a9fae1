/*
 * Reads an Episode's title, description, duration and media URLs from JSON, and writes the same
 * keys back through serialize, which DownloadItemParser uses.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Episode;

import org.json.JSONException;
import org.json.JSONObject;

public class EpisodeParser extends JsonParser<Episode> {

    @Override
    protected Episode parse(JSONObject json) {
        Episode episode = new Episode();
        // Title, description and duration default to an empty string, while the two URLs below
        // default to null.
        episode.setEpisodeTitle(json.optString("episode_title"));
        episode.setEpisodeDescription(json.optString("episode_description"));
        episode.setDuration(json.optString("duration"));
        episode.setImageUrl(json.optString("image_url", null));
        episode.setAudioUrl(json.optString("audio_url", null));
        return episode;
    }

    /** The JSON that parse reads back into the same episode. */
    static JSONObject serialize(Episode episode) throws JSONException {
        // A null field removes its key in org.json, so parse reads a null title, description or
        // duration back as an empty string.
        return new JSONObject()
                .put("episode_title", episode.getEpisodeTitle())
                .put("episode_description", episode.getEpisodeDescription())
                .put("duration", episode.getDuration())
                .put("image_url", episode.getImageUrl())
                .put("audio_url", episode.getAudioUrl());
    }
}
