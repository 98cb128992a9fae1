/*
 * Turns any JSON object into a fresh default LyricsHelperData; no keys are read.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.LyricsHelperData;

import org.json.JSONObject;

public class LyricsHelperDataParser extends JsonParser<LyricsHelperData> {

    @Override
    protected LyricsHelperData parse(JSONObject json) {
        return new LyricsHelperData();
    }
}
