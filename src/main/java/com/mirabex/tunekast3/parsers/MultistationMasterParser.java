package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.MultistationMaster;

import org.json.JSONObject;

public class MultistationMasterParser extends JsonParser<MultistationMaster> {

    @Override
    protected MultistationMaster parse(JSONObject json) {
        return new MultistationMaster();
    }
}
