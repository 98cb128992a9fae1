package com.mirabex.tunekast3.parsers;

import com.axhive.logging.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsers of JSON objects: null for input that is no JSON object.
 */
public abstract class JsonParser<T> implements Parser<T> {

    @Override
    public T parse(String data) {
        // Null input gives null without logging.
        if (data == null) {
            return null;
        }
        // The catch also covers a JSONException thrown by a subclass's parse.
        try {
            return parse(new JSONObject(data));
        } catch (JSONException e) {
            // The log line holds the whole input text.
            LogFactory.get().e(getClass(), "Can`t parse " + data, e);
            return null;
        }
    }

    protected abstract T parse(JSONObject json) throws JSONException;
}
