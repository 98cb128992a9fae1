package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.RegistrationData;

import org.json.JSONObject;

public class RegistrationDataParser extends JsonParser<RegistrationData> {

    @Override
    protected RegistrationData parse(JSONObject json) {
        return new RegistrationData();
    }
}
