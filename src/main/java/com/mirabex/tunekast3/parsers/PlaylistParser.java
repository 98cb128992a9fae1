package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Playlist;

import org.json.JSONObject;

public class PlaylistParser extends JsonParser<Playlist> {

    @Override
    protected Playlist parse(JSONObject json) {
        return new Playlist();
    }
}
