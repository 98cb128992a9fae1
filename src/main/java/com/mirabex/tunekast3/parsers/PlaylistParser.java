/*
 * Fills a Playlist with page texts, paging state and ad settings, then pairs the "items" array
 * into PlaylistCell rows. The static item helper turns each entry into a PlaylistItem, or null
 * when there is nothing to show.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Playlist;
import com.mirabex.tunekast3.models.PlaylistCell;
import com.mirabex.tunekast3.models.PlaylistItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the playlist; its "items" become rows of two.
 */
public class PlaylistParser extends JsonParser<Playlist> {

    @Override
    protected Playlist parse(JSONObject json) {
        Playlist playlist = new Playlist();
        playlist.setUrl(json.optString("url", null));
        playlist.setStationName(json.optString("station_name", null));
        playlist.setTitle(json.optString("title", null));
        playlist.setHexTheme(json.optString("hex_theme", null));
        playlist.setPageName(json.optString("page_name", null));
        playlist.getAnalyticsEvent().setAnalyticsEventName(json.optString("analytics_event", null));
        // Paging data goes into the cells object: the URL of the next page, plus below whether
        // this page is the last.
        playlist.getCells().setNextItemsUrl(json.optString("next_items_url", null));
        // Defaults to true, so a page without "eol" counts as the last one and no further page is
        // requested.
        playlist.getCells().setEol(json.optBoolean("eol", true));
        playlist.getAdListProperties().setAdParameters(json.optString("ad_parameters", null));
        playlist.getAdListProperties().setAdPoll(json.optInt("ad_poll"));
        JSONArray items = json.optJSONArray("items");
        // Steps by two because each PlaylistCell holds two items.
        for (int i = 0; items != null && i < items.length(); i += 2) {
            // With 5 items, the rows are (0,1), (2,3) and (4,null): optJSONObject(5) lies past the
            // end and gives null, which item maps to null.
            playlist.getPlaylistCells().add(new PlaylistCell(item(items.optJSONObject(i)), item(items.optJSONObject(i + 1))));
        }
        return playlist;
    }

    /**
     * Null or non-object entries give null, which leaves that half of the cell empty.
     */
    private static PlaylistItem item(JSONObject json) {
        return json == null ? null : new PlaylistItem(json.optString("cover_art", null), json.optString("line1", null),
                json.optString("line2", null), json.optString("line3", null), json.optString("next_screen_url", null));
    }
}
