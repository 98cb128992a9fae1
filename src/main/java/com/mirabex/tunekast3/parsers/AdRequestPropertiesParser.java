/*
 * Reads a page's ad parameters and poll interval into AdRequestProperties.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdRequestProperties;

import org.json.JSONObject;

/**
 * The ad keys of a page: {"ad_parameters": "...", "ad_poll": 30}.
 */
public class AdRequestPropertiesParser extends JsonParser<AdRequestProperties> {

    @Override
    protected AdRequestProperties parse(JSONObject json) {
        AdRequestProperties properties = new AdRequestProperties();
        // Null, not an empty string, when the key is missing.
        properties.setAdParameters(json.optString("ad_parameters", null));
        // 0 when the key is missing or not numeric.
        properties.setAdPoll(json.optInt("ad_poll"));
        return properties;
    }
}
