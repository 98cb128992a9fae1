/*
 * Turns any JSON object into a fresh default PodcastCellMaster without reading any key.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PodcastCellMaster;

import org.json.JSONObject;

public class PodcastCellMasterParser extends JsonParser<PodcastCellMaster> {

    @Override
    protected PodcastCellMaster parse(JSONObject json) {
        return new PodcastCellMaster();
    }
}
