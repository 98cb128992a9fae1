package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.SongInfo;

import org.json.JSONObject;

public class SongInfoParser extends JsonParser<SongInfo> {

    @Override
    protected SongInfo parse(JSONObject json) {
        return new SongInfo();
    }
}
