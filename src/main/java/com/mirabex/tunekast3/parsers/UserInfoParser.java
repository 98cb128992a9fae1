package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.UserInfo;

import org.json.JSONObject;

public class UserInfoParser extends JsonParser<UserInfo> {

    @Override
    protected UserInfo parse(JSONObject json) {
        return new UserInfo();
    }
}
