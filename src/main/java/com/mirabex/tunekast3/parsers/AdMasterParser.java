package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AdMaster;

import org.json.JSONObject;

public class AdMasterParser extends JsonParser<AdMaster> {

    @Override
    protected AdMaster parse(JSONObject json) {
        return new AdMaster();
    }
}
