/*
 * Maps a JSON object to a new, empty Ticker without reading any key.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Ticker;

import org.json.JSONObject;

public class TickerParser extends JsonParser<Ticker> {

    @Override
    protected Ticker parse(JSONObject json) {
        return new Ticker();
    }
}
