/*
 * Maps any JSON object to a new default PodcastSearchResult without reading its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PodcastSearchResult;

import org.json.JSONObject;

public class PodcastSearchResultParser extends JsonParser<PodcastSearchResult> {

    @Override
    protected PodcastSearchResult parse(JSONObject json) {
        return new PodcastSearchResult();
    }
}
