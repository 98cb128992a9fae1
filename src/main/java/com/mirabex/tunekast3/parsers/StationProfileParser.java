/*
 * Reads the station's settings from JSON into a StationProfile: names, theme colour, stream and
 * page URLs, logo, sync and ad timing values. Absent string keys stay null, absent numbers become
 * 0 and absent flags false, so missing keys never throw.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.StationProfile;

import org.json.JSONObject;

public class StationProfileParser extends JsonParser<StationProfile> {

    @Override
    protected StationProfile parse(JSONObject json) {
        StationProfile profile = new StationProfile();
        profile.setStationType(json.optInt("station_type"));
        profile.setDisplayStationName(json.optString("display_station_name", null));
        profile.setThemeColor(json.optString("theme_color", null));
        profile.setStreamUrl(json.optString("stream_url", null));
        profile.setHomePageUrl(json.optString("home_page_url", null));
        profile.setStationListUrl(json.optString("station_list_url", null));
        profile.setFullMultistationMenu(json.optBoolean("full_multistation_menu"));
        profile.setAppSharingUrl(json.optString("app_sharing_url", null));
        profile.setRegistrationUrl(json.optString("registration_url", null));
        profile.setLogoUrl(json.optString("logo_url", null));
        profile.setLogoMd5(json.optString("logo_md5", null));
        profile.setWoSyncState(json.optInt("wo_sync_state"));
        profile.setWoSyncTimeout(json.optInt("wo_sync_timeout"));
        profile.setStaticInterstitialTimeout(json.optInt("static_interstitial_timeout"));
        profile.setAdMasterUrl(json.optString("ad_master_url", null));
        profile.setInterstitialPoll(json.optInt("interstitial_poll"));
        // The whole object's text is kept as well, so keys that are not mapped above are not lost.
        profile.setJsonData(json.toString());
        return profile;
    }
}
