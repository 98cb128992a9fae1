/*
 * Turns any JSON object into a fresh default BreakingNewsItem; no keys are read.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.BreakingNewsItem;

import org.json.JSONObject;

public class BreakingNewsItemJsonParser extends JsonParser<BreakingNewsItem> {

    @Override
    protected BreakingNewsItem parse(JSONObject json) {
        return new BreakingNewsItem();
    }
}
