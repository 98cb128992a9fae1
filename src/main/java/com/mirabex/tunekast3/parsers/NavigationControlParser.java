package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.NavigationControl;

import org.json.JSONObject;

public class NavigationControlParser extends JsonParser<NavigationControl> {

    @Override
    protected NavigationControl parse(JSONObject json) {
        // Reads no keys: every field keeps the model's default.
        return new NavigationControl();
    }
}
