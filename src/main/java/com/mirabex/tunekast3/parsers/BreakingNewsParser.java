/*
 * Maps any JSON object to a new default BreakingNews, ignoring its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.BreakingNews;

import org.json.JSONObject;

public class BreakingNewsParser extends JsonParser<BreakingNews> {

    @Override
    protected BreakingNews parse(JSONObject json) {
        return new BreakingNews();
    }
}
