/*
 * Maps any JSON object to a new default AlarmSetup, reading none of its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.AlarmSetup;

import org.json.JSONObject;

public class AlarmSetupParser extends JsonParser<AlarmSetup> {

    @Override
    protected AlarmSetup parse(JSONObject json) {
        return new AlarmSetup();
    }
}
