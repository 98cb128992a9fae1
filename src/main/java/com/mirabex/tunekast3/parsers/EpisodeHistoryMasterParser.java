/*
 * Turns any JSON object into a fresh default EpisodeHistoryMaster without reading any key.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.EpisodeHistoryMaster;

import org.json.JSONObject;

public class EpisodeHistoryMasterParser extends JsonParser<EpisodeHistoryMaster> {

    @Override
    protected EpisodeHistoryMaster parse(JSONObject json) {
        return new EpisodeHistoryMaster();
    }
}
