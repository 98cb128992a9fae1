/*
 * Maps any JSON object to a new default Lyrics, reading no keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Lyrics;

import org.json.JSONObject;

public class LyricsParser extends JsonParser<Lyrics> {

    @Override
    protected Lyrics parse(JSONObject json) {
        return new Lyrics();
    }
}
