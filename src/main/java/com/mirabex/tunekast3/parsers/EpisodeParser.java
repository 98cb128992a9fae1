package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Episode;

import org.json.JSONObject;

public class EpisodeParser extends JsonParser<Episode> {

    @Override
    protected Episode parse(JSONObject json) {
        return new Episode();
    }
}
