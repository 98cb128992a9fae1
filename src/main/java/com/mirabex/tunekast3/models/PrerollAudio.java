/*
 * Holds one pre-roll audio ad: the audio file and its checksum, a play interval, tracking URLs, an
 * optional companion banner and the ad service that supplied it. It is Serializable and implements
 * JsonStorable. getJsonData returns a JSON string that getJsonObject builds once; it stays cached
 * until setJsonData replaces it. A load-complete flag is kept for the same interface. The tracking
 * list starts empty, and the helpers around it tolerate a null list and bad indexes.
 */
package com.mirabex.tunekast3.models;

import android.content.Context;
import android.text.TextUtils;

import com.mirabex.tunekast3.utils.JsonStorable;
import com.axhive.logging.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrerollAudio implements Serializable, JsonStorable
{
	public static final String AD_SERVICE_MIRABEX = "mirabex";
	public static final String AD_SERVICE_ADWIZZ = "adwizz";
	
    /**
     * Kept fixed so that instances serialized earlier still deserialize after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = -2934115384522013463L;
    
    /** audioBannerReq value meaning a companion banner is required */
    public static final String AUDIO_BANNER_REQ_BANNER_REQUIRED = "1";

    private String audioId;
    private String audioUrl;
    private String audioMd5;
    /**
     * Starts as an empty list so addTrackingUrl and getJsonObject work without a setter call;
     * setAudioTrackingUrls can replace it, including with null.
     */
    private List<String> audioTrackingUrls = new ArrayList<String>();
    private long audioInterval;
    private String companionBannerUrl;
    private String companionBannerClickUrl;
    private String adServiceUrl;
    private String adServiceName;
    private String audioBannerReq;
    private AdsWizzAdServiceData adsWizzAdServiceData;    

    public String getAudioId()
    {
        return audioId;
    }

    public void setAudioId(String audioId)
    {
        this.audioId = audioId;
    }

    public String getAudioUrl()
    {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl)
    {
        this.audioUrl = audioUrl;
    }

    public String getAudioMd5()
    {
        return audioMd5;
    }

    public void setAudioMd5(String audioMd5)
    {
        this.audioMd5 = audioMd5;
    }

    public List<String> getAudioTrackingUrls()
    {
        return audioTrackingUrls;
    }

    /**
     * Stores the given list object itself, so later changes the caller makes to it show up here
     * and in getJsonObject.
     */
    public void setAudioTrackingUrls(List<String> audioTrackingUrls)
    {
        this.audioTrackingUrls = audioTrackingUrls;
    }
    
    public String getCompanionBannerUrl()
    {
        return companionBannerUrl;
    }

    public void setCompanionBannerUrl( String companionBannerUrl )
    {
        this.companionBannerUrl = companionBannerUrl;
    }

    public String getCompanionBannerClickUrl()
    {
        return companionBannerClickUrl;
    }

    public void setCompanionBannerClickUrl( String companionBannerClickUrl )
    {
        this.companionBannerClickUrl = companionBannerClickUrl;
    }

    public String getAdServiceUrl()
    {
        return adServiceUrl;
    }

    public void setAdServiceUrl( String adServiceUrl )
    {
        this.adServiceUrl = adServiceUrl;
    }

    public String getAdServiceName()
    {
        return adServiceName;
    }

    public void setAdServiceName( String adServiceName )
    {
        this.adServiceName = adServiceName;
    }
    
    /**
     * Does nothing when the list was set to null, so the URL is dropped and no exception is
     * raised.
     */
    public void addTrackingUrl( String trackingUrl )
    {
        if ( audioTrackingUrls != null )
            audioTrackingUrls.add( trackingUrl );
    }
    
    /**
     * Returns an empty string, not null, for a null list or an index outside the list; for a
     * two-entry list, index 2 or -1 gives "".
     */
    public String getTrackingUrl( int index )
    {
        if ( audioTrackingUrls != null && index >= 0 && index < audioTrackingUrls.size() )
            return audioTrackingUrls.get( index );
        return "";
    }

    /**
     * Skips null and empty entries and returns the first usable one; for the entries "", null and
     * a URL it returns the third. Unlike getTrackingUrl it returns null when the list is null,
     * empty or has no usable entry.
     */
    public String getFirstNotEmptyTrackingUrl()
    {
        if ( audioTrackingUrls != null && audioTrackingUrls.size() > 0 )
        {
            for ( String url : audioTrackingUrls )
            {
                if ( !TextUtils.isEmpty( url ) )
                    return url;
            }
        }
        return null;
    }

    public long getAudioInterval() 
    {
        return audioInterval;
    }

    public void setAudioInterval( long audioInterval ) 
    {
        this.audioInterval = audioInterval;
    }
    
    public String getAudioBannerReq() 
    {
        return audioBannerReq;
    }

    public void setAudioBannerReq( String audioBannerReq ) 
    {
        this.audioBannerReq = audioBannerReq;
    }
    
    public AdsWizzAdServiceData getAdsWizzAdServiceData()
    {
        return adsWizzAdServiceData;
    }

    public void setAdsWizzAdServiceData( AdsWizzAdServiceData adsWizzAdServiceData )
    {
        this.adsWizzAdServiceData = adsWizzAdServiceData;
    }
    
    /**
     * Plain flag for the JsonStorable interface; nothing in this class reads or sets it except its
     * two accessors.
     */
    private boolean isLoadComplete;

    /**
     * Cached JSON text; null or empty means it has not been built yet or was reset through
     * setJsonData.
     */
    private String jsonData;

    /**
     * Builds the string from getJsonObject only when the cache is null or empty, so setter calls
     * made after the first call are not reflected until setJsonData clears or replaces it. The
     * context argument is not used here.
     */
    @Override
    public String getJsonData(Context appContext) {
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = getJsonObject().toString();
        }
        return jsonData;
    }

    @Override
    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
    
    @Override
    public boolean getLoadComplete() {
        return isLoadComplete;
    }

    @Override
    public void setLoadComplete(boolean isLoadComplete) {
        this.isLoadComplete = isLoadComplete;
    }
	
    /**
     * Lists only the id, URL, checksum, tracking URLs and interval; banner and ad service fields
     * are left out.
     */
    @Override
	public String toString() {
		return "PrerollAudio [audioId=" + audioId + ", audioUrl=" + audioUrl
				+ ", audioMd5=" + audioMd5 + ", audioTrackingUrls="
				+ audioTrackingUrls + ", audioInterval=" + audioInterval + "]";
	}

    /**
     * Maps each field to a pre_roll_ key; fields not written here, such as audioBannerReq and the
     * AdsWizz data, are absent from the JSON.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // org.json removes a key whose value is null, so unset string fields are missing from
            // the result rather than present as JSON null.
            jsonObject.put("pre_roll_audio_id", getAudioId());
            jsonObject.put("pre_roll_audio_url", getAudioUrl());
            jsonObject.put("pre_roll_audio_md5", getAudioMd5());
            jsonObject.put("pre_roll_audio_interval", getAudioInterval());
            jsonObject.put("pre_roll_campanion_banner_url", getCompanionBannerUrl());
            jsonObject.put("pre_roll_campanion_banner_click_url", getCompanionBannerClickUrl());
            jsonObject.put("pre_roll_ad_service_url", getAdServiceUrl());
            jsonObject.put("pre_roll_ad_service_name", getAdServiceName());

            JSONArray audioTrackingJsonArray = new JSONArray();

            // Copies entries in list order, so array positions match the indexes used by
            // getTrackingUrl.
            for (String trackingUrl : audioTrackingUrls) {
                audioTrackingJsonArray.put(trackingUrl);
            }

            jsonObject.put("pre_roll_audio_tracking", audioTrackingJsonArray);
        } catch (JSONException e) {
            LogFactory.get().e(PrerollAudio.class, "Fail to generate json data", e);
        }

        return jsonObject;
    }
	
}
