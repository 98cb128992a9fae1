/*
 * Builds a PodcastEpisode page from podcast details, pre-roll settings, links and an "episodes"
 * array. Each episode goes through one shared EpisodeParser, and the pre-roll video goes through
 * AdInterstitialDataParser.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.PodcastEpisode;

import org.json.JSONArray;
import org.json.JSONObject;

public class PodcastEpisodeParser extends JsonParser<PodcastEpisode> {

    /**
     * Holds no state between calls, so one instance parses every episode.
     */
    private final EpisodeParser episodeParser = new EpisodeParser();

    @Override
    protected PodcastEpisode parse(JSONObject json) {
        PodcastEpisode page = new PodcastEpisode();
        page.setName(json.optString("name", null));
        page.setPodcastId(json.optString("podcast_id", null));
        page.setPodcastName(json.optString("podcast_name", null));
        page.setPodcastDescription(json.optString("podcast_description", null));
        page.setImgUrl(json.optString("img_url", null));
        page.setImgUrlMd5(json.optString("img_url_md5", null));
        // optInt gives 0 for a missing or non-numeric size, and likewise for the two pre-roll
        // numbers below.
        page.setImgHeight(json.optInt("img_height"));
        page.setImgWidth(json.optInt("img_width"));
        page.setPreRollAudioUrl(json.optString("pre_roll_audio_url", null));
        page.setPreRollVideoPreRollAudio(json.optInt("pre_roll_video_pre_roll_audio"));
        page.setPreRollVideoRestartTimeout(json.optInt("pre_roll_video_restart_timeout"));
        JSONObject video = json.optJSONObject("pre_roll_video");
        // The pre-roll video data is set only when "pre_roll_video" holds an object, and
        // AdInterstitialDataParser returns a default model without reading the object's keys.
        if (video != null) {
            page.setPreRollVideoData(new AdInterstitialDataParser().parse(video));
        }
        page.setSearchUrl(json.optString("search_url", null));
        page.setNextListUrl(json.optString("next_list_url", null));
        // A missing or non-array "episodes" leaves the episode list as the model created it.
        JSONArray episodes = json.optJSONArray("episodes");
        for (int i = 0; episodes != null && i < episodes.length(); i++) {
            // Entries are added in array order.
            page.getEpisodes().add(episodeParser.parse(episodes.optJSONObject(i)));
        }
        return page;
    }
}
