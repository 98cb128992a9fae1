package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PodcastEpisode;

import org.json.JSONObject;

public class PodcastEpisodeParser extends JsonParser<PodcastEpisode> {

    @Override
    protected PodcastEpisode parse(JSONObject json) {
        return new PodcastEpisode();
    }
}
