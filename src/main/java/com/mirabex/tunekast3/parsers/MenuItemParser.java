/*
 * Turns any JSON object into a new default MenuItem, ignoring every key.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.MenuItem;

import org.json.JSONObject;

public class MenuItemParser extends JsonParser<MenuItem> {

    @Override
    protected MenuItem parse(JSONObject json) {
        return new MenuItem();
    }
}
