package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.MultistationItem;

import org.json.JSONObject;

public class MultistationItemParser extends JsonParser<MultistationItem> {

    @Override
    protected MultistationItem parse(JSONObject json) {
        return new MultistationItem();
    }
}
