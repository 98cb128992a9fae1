/*
 * Maps any JSON object to a new default Podcast, reading no keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Podcast;

import org.json.JSONObject;

public class PodcastParser extends JsonParser<Podcast> {

    @Override
    protected Podcast parse(JSONObject json) {
        return new Podcast();
    }
}
