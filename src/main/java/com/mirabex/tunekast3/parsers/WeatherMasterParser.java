/*
 * Returns a new, empty WeatherMaster for any JSON object given, without reading its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.WeatherMaster;

import org.json.JSONObject;

public class WeatherMasterParser extends JsonParser<WeatherMaster> {

    @Override
    protected WeatherMaster parse(JSONObject json) {
        return new WeatherMaster();
    }
}
