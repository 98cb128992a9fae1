/*
 * Returns a YoutubeChannel made by its no-argument constructor for any JSON object, reading none
 * of its keys.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.YoutubeChannel;

import org.json.JSONObject;

public class YoutubeChannelParser extends JsonParser<YoutubeChannel> {

    @Override
    protected YoutubeChannel parse(JSONObject json) {
        return new YoutubeChannel();
    }
}
