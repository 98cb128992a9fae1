/*
 * Reads a user's first and last name, email and telephone from JSON into a UserInfo, null where
 * absent, and marks it load-complete even when every key is missing.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.UserInfo;

import org.json.JSONObject;

public class UserInfoParser extends JsonParser<UserInfo> {

    @Override
    protected UserInfo parse(JSONObject json) {
        UserInfo userInfo = new UserInfo();
        userInfo.setFirstName(json.optString("first_name", null));
        userInfo.setLastName(json.optString("last_name", null));
        userInfo.setEmail(json.optString("email", null));
        userInfo.setTelephone(json.optString("telephone", null));
        userInfo.setLoadComplete(true);
        return userInfo;
    }
}
