/*
 * Reads a song's title, artist, album and cover art URL from JSON into a SongInfo, leaving a field
 * null when its key is absent.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.SongInfo;

import org.json.JSONObject;

public class SongInfoParser extends JsonParser<SongInfo> {

    @Override
    protected SongInfo parse(JSONObject json) {
        SongInfo info = new SongInfo();
        info.setTitle(json.optString("title", null));
        info.setArtist(json.optString("artist", null));
        info.setAlbum(json.optString("album", null));
        info.setCoverArt(json.optString("cover_art", null));
        return info;
    }
}
