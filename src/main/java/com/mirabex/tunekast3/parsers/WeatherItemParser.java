/*
 * Maps a JSON object to a new, empty WeatherItem, reading no key from it.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.WeatherItem;

import org.json.JSONObject;

public class WeatherItemParser extends JsonParser<WeatherItem> {

    @Override
    protected WeatherItem parse(JSONObject json) {
        return new WeatherItem();
    }
}
