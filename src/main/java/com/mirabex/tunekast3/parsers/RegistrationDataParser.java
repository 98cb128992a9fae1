/*
 * Turns a registration JSON object into RegistrationData: the optional introduction text and URL,
 * which stay null when absent, then one RegistrationField per entry of the required fields array,
 * kept in array order.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.RegistrationData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationDataParser extends JsonParser<RegistrationData> {

    @Override
    protected RegistrationData parse(JSONObject json) throws JSONException {
        RegistrationData data = new RegistrationData();
        data.setIntroductionText(json.optString("introduction_text", null));
        data.setIntroductionUrl(json.optString("introduction_url", null));
        // getJSONArray, getJSONObject, getInt and getString throw JSONException when fields or an
        // entry's type or value is missing, so one bad entry fails the whole parse rather than
        // being skipped.
        JSONArray fields = json.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            data.getFields().add(new RegistrationData.RegistrationField(field.getInt("type"), field.getString("value")));
        }
        return data;
    }
}
