package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.TrafficMaster;

import org.json.JSONObject;

public class TrafficMasterParser extends JsonParser<TrafficMaster> {

    @Override
    protected TrafficMaster parse(JSONObject json) {
        return new TrafficMaster();
    }
}
