/*
 * Maps any JSON object to a new default PodcastCellItem, ignoring every key.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PodcastCellItem;

import org.json.JSONObject;

public class PodcastCellItemParser extends JsonParser<PodcastCellItem> {

    @Override
    protected PodcastCellItem parse(JSONObject json) {
        return new PodcastCellItem();
    }
}
