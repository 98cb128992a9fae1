/*
 * Maps any JSON object to a new default CurrentMaster, reading none of its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.CurrentMaster;

import org.json.JSONObject;

public class CurrentMasterParser extends JsonParser<CurrentMaster> {

    @Override
    protected CurrentMaster parse(JSONObject json) {
        return new CurrentMaster();
    }
}
