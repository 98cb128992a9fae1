/*
 * Accumulates a paged playlist: each page's rows are appended by addCells to one shared list,
 * PlaylistCells tracks the next page's url and an end flag, and AdListProperties carries the
 * page's ad keys, which toAdRequestProperties turns into an AdRequestProperties. getJsonData
 * writes the whole state back as one JSON object, flattening the rows into single items.
 */
package com.mirabex.tunekast3.models;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.mirabex.tunekast3.utils.JsonStorable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs the station played, two a row, loaded a page at a time; keeps the screen's own
 * values (url, title, ...) so the screen can be rebuilt from a backup.
 */
public class Playlist implements JsonStorable {

    /** The rows loaded so far and where the next page is. */
    public static class PlaylistCells {

        private final List<PlaylistCell> cells = new ArrayList<>();
        private String nextItemsUrl;
        /**
         * eol defaults to false, so a fresh playlist counts as having more pages until
         * setEol(true).
         */
        private boolean eol;

        public String getNextItemsUrl() {
            return nextItemsUrl;
        }

        public void setNextItemsUrl(String nextItemsUrl) {
            this.nextItemsUrl = nextItemsUrl;
        }

        /** True when there is no further page. */
        public boolean getEol() {
            return eol;
        }

        public void setEol(boolean eol) {
            this.eol = eol;
        }

        /**
         * Same value as getEol.
         */
        public boolean isEol() {
            return eol;
        }
    }

    /** The ad keys of the playlist's page. */
    public static class AdListProperties {

        private String adParameters;
        private int adPoll;

        public void setAdParameters(String adParameters) {
            this.adParameters = adParameters;
        }

        public void setAdPoll(int adPoll) {
            this.adPoll = adPoll;
        }

        /**
         * Copies both keys by value; the two objects stay independent afterwards.
         */
        public void copyFrom(AdListProperties other) {
            adParameters = other.adParameters;
            adPoll = other.adPoll;
        }

        /**
         * Builds a new AdRequestProperties on each call, so changes to the result do not reach
         * this object.
         */
        public AdRequestProperties toAdRequestProperties() {
            AdRequestProperties properties = new AdRequestProperties();
            properties.setAdParameters(adParameters);
            properties.setAdPoll(adPoll);
            return properties;
        }
    }

    private String url;
    private String stationName;
    private String title;
    private String hexTheme;
    private String pageName;
    /**
     * Created once and never replaced; getJsonData writes only its event name.
     */
    private final BaseModel.AnalyticsEventSupport analyticsEvent = new BaseModel.AnalyticsEventSupport();
    private final PlaylistCells cells = new PlaylistCells();
    private final AdListProperties adListProperties = new AdListProperties();
    private boolean isLoadComplete;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHexTheme() {
        return hexTheme;
    }

    public void setHexTheme(String hexTheme) {
        this.hexTheme = hexTheme;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public BaseModel.AnalyticsEventSupport getAnalyticsEvent() {
        return analyticsEvent;
    }

    public PlaylistCells getCells() {
        return cells;
    }

    /** The rows loaded so far; later pages are appended to this same list. */
    public List<PlaylistCell> getPlaylistCells() {
        // The list itself, not a copy: callers see and change the stored rows.
        return cells.cells;
    }

    public void addCells(Playlist page) {
        // Appends after the rows already held, in page order; the page's other values (url, eol,
        // next url, ad keys) are not taken over.
        cells.cells.addAll(page.getPlaylistCells());
    }

    public AdListProperties getAdListProperties() {
        return adListProperties;
    }

    /** The playlist as the JSON PlaylistParser reads. */
    @Override
    public String getJsonData(Context context) {
        try {
            JSONArray items = new JSONArray();
            for (PlaylistCell cell : cells.cells) {
                // Each row holds two slots, 0 and 1; empty slots come back null and are skipped,
                // so a row with one item adds one entry and the output no longer groups items in
                // pairs.
                for (int i = 0; i < 2; i++) {
                    PlaylistItem item = cell.getItem(i);
                    if (item != null) {
                        items.put(new JSONObject().put("cover_art", item.getCoverArt()).put("line1", item.getLine1())
                                .put("line2", item.getLine2()).put("line3", item.getLine3())
                                .put("next_screen_url", item.getNextScreenUrl()));
                    }
                }
            }
            // With org.json a null value removes the key, so unset fields such as url or
            // next_items_url are left out of the text rather than written as null; eol and ad_poll
            // are always written.
            return new JSONObject().put("url", url).put("station_name", stationName).put("title", title)
                    .put("hex_theme", hexTheme).put("page_name", pageName)
                    .put("analytics_event", analyticsEvent.getAnalyticsEventName())
                    .put("next_items_url", cells.nextItemsUrl).put("eol", cells.eol)
                    .put("ad_parameters", adListProperties.adParameters).put("ad_poll", adListProperties.adPoll)
                    .put("items", items).toString();
        } catch (JSONException e) {
            // On a JSON error the failure is logged and null is returned instead of partial text.
            LogFactory.get().e(Playlist.class, "Can`t store the playlist", e);
            return null;
        }
    }

    @Override
    public void setJsonData(String data) {
    }

    @Override
    public boolean getLoadComplete() {
        return isLoadComplete;
    }

    @Override
    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }
}
