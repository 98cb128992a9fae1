/*
 * Builds a fresh default AdInterstitialData for any JSON object; none of the object's keys are
 * read.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdInterstitialData;

import org.json.JSONObject;

public class AdInterstitialDataParser extends JsonParser<AdInterstitialData> {

    @Override
    protected AdInterstitialData parse(JSONObject json) {
        return new AdInterstitialData();
    }
}
