/*
 * Carries one banner request from AdBannerRequestController.requestBanner to
 * createDoubleClickRequest: the place key used in the log line, the targeting map, the ad unit
 * path, the listener and the view to load into. Each getter hands back exactly what the
 * constructor was given.
 */
package com.mirabex.tunekast3.utils.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One Ad Manager request: the place it is for, its targeting, ad unit, view and listener.
 */
public class DoubleClickBannerRequest {

    private final String placeKey;
    /**
     * The map is stored and returned as the same object, so any change made to it after
     * construction shows in the request.
     */
    private final HashMap<String, Object> customTargeting;
    /**
     * The path is empty when the provider's params lack the "KIND_id" key.
     */
    private final String adUnitPath;
    private final AdListener listener;
    private final AdManagerAdView adView;

    public DoubleClickBannerRequest(String placeKey, HashMap<String, Object> customTargeting, JSONObject extraParams,
                                    String adUnitPath, Context context, AdListener listener, AdManagerAdView adView) {
        this.placeKey = placeKey;
        this.customTargeting = customTargeting;
        this.adUnitPath = adUnitPath;
        this.listener = listener;
        this.adView = adView;
    }

    public String getPlaceKey() {
        return placeKey;
    }

    public HashMap<String, Object> getCustomTargeting() {
        return customTargeting;
    }

    public String getAdUnitPath() {
        return adUnitPath;
    }

    public AdListener getListener() {
        return listener;
    }

    public AdManagerAdView getAdView() {
        return adView;
    }
}
