/*
 * Reads one station entry into a MultistationItem and is used by MultistationMasterParser for each
 * object in "stations". Text keys that are absent stay null, and the two flags are false when
 * absent.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.MultistationItem;

import org.json.JSONObject;

public class MultistationItemParser extends JsonParser<MultistationItem> {

    @Override
    protected MultistationItem parse(JSONObject json) {
        MultistationItem item = new MultistationItem();
        // The null fallback keeps a missing key distinguishable from an empty value.
        item.setStationId(json.optString("station_id", null));
        item.setDisplayStationName(json.optString("display_station_name", null));
        item.setStationProfileUrl(json.optString("station_profile_url", null));
        item.setLogoUrl(json.optString("logo_url", null));
        item.setGenre(json.optString("genre", null));
        item.setCity(json.optString("city", null));
        // optBoolean yields false when the key is missing, so an entry without "not_available"
        // counts as available.
        item.setPodcast(json.optBoolean("podcast"));
        item.setNotAvailable(json.optBoolean("not_available"));
        item.set_podcastLine2(json.optString("podcast_line2", null));
        item.set_podcastLine3(json.optString("podcast_line3", null));
        item.set_podcastNextScreenUrl(json.optString("podcast_next_screen_url", null));
        return item;
    }
}
