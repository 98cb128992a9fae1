/*
 * Fills a PrerollAudio from the audio's id, URL, hash, interval, companion banner, ad service and
 * tracking URLs, and keeps the whole input as JSON text so the object can be written out again.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PrerollAudio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the keys PrerollAudio.getJsonObject() writes.
 */
public class PrerollAudioParser extends JsonParser<PrerollAudio> {

    @Override
    protected PrerollAudio parse(JSONObject json) {
        PrerollAudio audio = new PrerollAudio();
        // Text keys fall back to null when absent.
        audio.setAudioId(json.optString("pre_roll_audio_id", null));
        audio.setAudioUrl(json.optString("pre_roll_audio_url", null));
        audio.setAudioMd5(json.optString("pre_roll_audio_md5", null));
        // Read as a long, and 0 when missing or not numeric.
        audio.setAudioInterval(json.optLong("pre_roll_audio_interval"));
        audio.setCompanionBannerUrl(json.optString("pre_roll_campanion_banner_url", null));
        audio.setCompanionBannerClickUrl(json.optString("pre_roll_campanion_banner_click_url", null));
        audio.setAdServiceUrl(json.optString("pre_roll_ad_service_url", null));
        audio.setAdServiceName(json.optString("pre_roll_ad_service_name", null));
        JSONArray tracking = json.optJSONArray("pre_roll_audio_tracking");
        // Tracking URLs are added one by one in array order, and a missing array adds none.
        for (int i = 0; tracking != null && i < tracking.length(); i++) {
            audio.addTrackingUrl(tracking.optString(i));
        }
        // Stores the complete input text, including keys not mapped above.
        audio.setJsonData(json.toString());
        return audio;
    }
}
