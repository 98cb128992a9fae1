/*
 * Returns the parsed object itself, adding only the base class's null handling for unreadable
 * input.
 */
package com.mirabex.tunekast3.parsers;

import org.json.JSONObject;

public class MirabexJSONObjectParser extends JsonParser<JSONObject> {

    @Override
    protected JSONObject parse(JSONObject json) {
        return json;
    }
}
