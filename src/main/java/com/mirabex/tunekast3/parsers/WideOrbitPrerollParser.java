/*
 * Maps a JSON object to a new, empty WideOrbitPreroll, with no key read from it.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.WideOrbitPreroll;

import org.json.JSONObject;

public class WideOrbitPrerollParser extends JsonParser<WideOrbitPreroll> {

    @Override
    protected WideOrbitPreroll parse(JSONObject json) {
        return new WideOrbitPreroll();
    }
}
