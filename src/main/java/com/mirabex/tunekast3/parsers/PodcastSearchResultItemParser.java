/*
 * Turns any JSON object into a fresh default PodcastSearchResultItem, reading none of the object's
 * keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PodcastSearchResultItem;

import org.json.JSONObject;

public class PodcastSearchResultItemParser extends JsonParser<PodcastSearchResultItem> {

    @Override
    protected PodcastSearchResultItem parse(JSONObject json) {
        return new PodcastSearchResultItem();
    }
}
