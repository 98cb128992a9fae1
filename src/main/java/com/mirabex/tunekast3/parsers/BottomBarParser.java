/*
 * Turns any JSON object into a fresh default BottomBarControl without reading its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.BottomBarControl;

import org.json.JSONObject;

public class BottomBarParser extends JsonParser<BottomBarControl> {

    @Override
    protected BottomBarControl parse(JSONObject json) {
        return new BottomBarControl();
    }
}
