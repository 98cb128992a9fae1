/*
 * Maps any JSON object to a new default AdSyncData, ignoring every key.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdSyncData;

import org.json.JSONObject;

public class AdSyncParser extends JsonParser<AdSyncData> {

    @Override
    protected AdSyncData parse(JSONObject json) {
        return new AdSyncData();
    }
}
