/*
 * Maps any JSON object to a new default InitMaster without reading its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.InitMaster;

import org.json.JSONObject;

public class InitMasterParser extends JsonParser<InitMaster> {

    @Override
    protected InitMaster parse(JSONObject json) {
        return new InitMaster();
    }
}
