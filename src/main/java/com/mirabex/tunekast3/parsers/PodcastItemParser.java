/*
 * Maps any JSON object to a new default PodcastItem, ignoring its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PodcastItem;

import org.json.JSONObject;

public class PodcastItemParser extends JsonParser<PodcastItem> {

    @Override
    protected PodcastItem parse(JSONObject json) {
        return new PodcastItem();
    }
}
