/*
 * Converts a DownloadItem to and from a flat JSON object: parse reads the keys that serialize
 * writes, and the episode is nested through EpisodeParser. Null fields are written with put(key,
 * null), which org.json treats as removing the key. On reading, a missing string key therefore
 * comes back as null and a missing number as 0, so stored items survive a round trip.
 */
package com.mirabex.tunekast3.parsers;

import com.axhive.logging.LogFactory;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.DownloadItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItemParser extends JsonParser<DownloadItem> {

    @Override
    protected DownloadItem parse(JSONObject json) {
        DownloadItem item = new DownloadItem();
        // The episode is parsed only when "episode" holds an object, otherwise it stays unset.
        JSONObject episode = json.optJSONObject("episode");
        if (episode != null) {
            item.setEpisode(new EpisodeParser().parse(episode));
        }
        item.setPodcastId(json.optString("podcast_id", null));
        item.setPodcastName(json.optString("podcast_name", null));
        item.setPodcastDescription(json.optString("podcast_description", null));
        item.setPodcastUrl(json.optString("podcast_url", null));
        item.setPodcastImgUrl(json.optString("podcast_img_url", null));
        item.setPodcastImgMd5(json.optString("podcast_img_md5", null));
        // optInt gives 0 for a missing or non-numeric size.
        item.setPodcastImgHeight(json.optInt("podcast_img_height"));
        item.setPodcastImgWidth(json.optInt("podcast_img_width"));
        item.setPodcastPreRollAudioUrl(json.optString("podcast_pre_roll_audio_url", null));
        item.setPodcastPreRollAudioVideoState(json.optInt("podcast_pre_roll_audio_video_state"));
        item.setPodcastPreRollVideoPeriod(json.optInt("podcast_pre_roll_video_period"));
        // Only the key's presence matters: any value gives a new default AdInterstitialData,
        // matching the empty object that serialize writes.
        if (json.has("ad_interstitial_data")) {
            item.setAdInterstitialData(new AdInterstitialData());
        }
        item.setTrackName(json.optString("track_name", null));
        return item;
    }

    /** Writes item into json (a new object when null); parse reads it back. */
    public JSONObject serialize(DownloadItem item, JSONObject json) {
        // Passing an existing object lets a caller add these keys next to its own; keys it already
        // has are overwritten.
        if (json == null) {
            json = new JSONObject();
        }
        try {
            // A null episode or a null interstitial value removes the key, so parse leaves that
            // field unset.
            json.put("episode", item.getEpisode() == null ? null : EpisodeParser.serialize(item.getEpisode()))
                    .put("podcast_id", item.getPodcastId())
                    .put("podcast_name", item.getPodcastName())
                    .put("podcast_description", item.getPodcastDescription())
                    .put("podcast_url", item.getPodcastUrl())
                    .put("podcast_img_url", item.getPodcastImgUrl())
                    .put("podcast_img_md5", item.getPodcastImgMd5())
                    .put("podcast_img_height", item.getPodcastImgHeight())
                    .put("podcast_img_width", item.getPodcastImgWidth())
                    .put("podcast_pre_roll_audio_url", item.getPodcastPreRollAudioUrl())
                    .put("podcast_pre_roll_audio_video_state", item.getPodcastPreRollAudioVideoState())
                    .put("podcast_pre_roll_video_period", item.getPodcastPreRollVideoPeriod())
                    .put("ad_interstitial_data", item.getAdInterstitialData() == null ? null : new JSONObject())
                    .put("track_name", item.getTrackName());
        } catch (JSONException e) {
            // On failure the object is still returned, holding the keys written before the
            // exception.
            LogFactory.get().e(DownloadItemParser.class, "Can`t write " + item, e);
        }
        return json;
    }
}
