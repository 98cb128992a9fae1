/*
 * Copies the code and message keys into a TextStation; unlike the null fallback used elsewhere, an
 * absent key here gives an empty string.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.TextStation;

import org.json.JSONObject;

public class TextStationParser extends JsonParser<TextStation> {

    @Override
    protected TextStation parse(JSONObject json) {
        TextStation textStation = new TextStation();
        textStation.setCode(json.optString("code"));
        textStation.setMessage(json.optString("message"));
        return textStation;
    }
}
