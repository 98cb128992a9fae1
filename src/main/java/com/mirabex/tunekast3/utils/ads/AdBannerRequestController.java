/*
 * Builds Ad Manager banner views and loads ads into them. createPlace records a place and tags its
 * container with it. createBannerForPlace adds a view of the standard banner size to that
 * container and links the place and its wrapper to each other. requestBanner looks up the place's
 * kind in the ad master and takes the first "google" provider; it merges the targeting and passes
 * a DoubleClickBannerRequest to createDoubleClickRequest, which sets unit, listener and targeting
 * and starts the load. requestBanner reads the wrapper's place, so the place must be set first;
 * createDoubleClickBannerForInterstitial returns a wrapper that has no place.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.axhive.logging.LogFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.models.AdMaster;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.Pair;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and requests the ad banners of the screens.
 */
@Singleton
public class AdBannerRequestController {

    /**
     * Supplies the ad master that requestBanner looks kinds up in. As an injected field it stays
     * null until the injector fills it, so requestBanner needs an injected instance.
     */
    @Inject
    private AdManager adManager;

    /**
     * A screen's banner.
     */
    public static class AdBannerWrapper {

        /**
         * The view is fixed when the wrapper is built; the place is attached later and stays null
         * when no one sets it.
         */
        private final View adView;
        private AdManager.AdBannerPlace place;

        public AdBannerWrapper(View adView) {
            this.adView = adView;
        }

        public View getAdView() {
            return adView;
        }

        public AdManager.AdBannerPlace getPlace() {
            return place;
        }

        public void setPlace(AdManager.AdBannerPlace place) {
            this.place = place;
        }
    }

    /**
     * The place for ads of kind in container; the container keeps it, so the screen's base finds
     * it (BaseAdActivity.initializeAdBanner).
     */
    public AdManager.AdBannerPlace createPlace(String placeName, String kind, Activity activity, ViewGroup container) {
        AdManager.AdBannerPlace place = new AdManager.AdBannerPlace(placeName, kind, activity, container);
        // With a null container the place is still returned, but no view carries it as a tag.
        if (container != null) {
            container.setTag(R.id.ad_banner_container, place);
        }
        return place;
    }

    /**
     * Puts a banner view into the place's container.
     */
    public void createBannerForPlace(AdManager.AdBannerPlace place) {
        AdManagerAdView adView = new AdManagerAdView(place.getActivity());
        adView.setAdSizes(AdSize.BANNER);
        place.getParentView().addView(adView);
        AdBannerWrapper wrapper = new AdBannerWrapper(adView);
        wrapper.setPlace(place);
        // The place now holds the wrapper and the wrapper holds the place, so each can reach the
        // other.
        place.setWrapper(wrapper);
    }

    public AdBannerWrapper createDoubleClickBannerForInterstitial(ViewGroup parent, Activity activity,
                                                                  Pair<Integer, Integer>[] sizes, Object extra) {
        AdManagerAdView adView = new AdManagerAdView(activity);
        // One AdSize per pair, taking first as width and second as height; for example
        // {(320,480),(768,1024)} gives two allowed sizes.
        AdSize[] adSizes = new AdSize[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            adSizes[i] = new AdSize(sizes[i].first, sizes[i].second);
        }
        adView.setAdSizes(adSizes);
        // The view is laid out to fill the whole parent.
        parent.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new AdBannerWrapper(adView);
    }

    /**
     * Requests the banner of the wrapper's place from the station's Google provider for that kind
     * of ad (ad unit in its params' "KIND_id"), targeted by the provider's "target_params" and the
     * page's ad parameters. Nothing is requested when the station has no such provider.
     */
    public void requestBanner(AdBannerWrapper wrapper, AdRequestProperties properties, AdListener listener) {
        AdManager.AdBannerPlace place = wrapper.getPlace();
        // An unknown kind gives null and the method returns without any request.
        AdMaster.AdType adType = adManager.getAdMaster().byName(place.getKind());
        if (adType == null) {
            return;
        }
        for (AdMaster.AdProvider provider : adType.getProviders()) {
            // The loop returns after the first provider that nameIs("google") accepts, so any
            // later providers of that kind are never used.
            if (provider.nameIs("google")) {
                JSONObject params = provider.getParams();
                // optString yields an empty string for a missing key. The page's parameters are
                // put in after the provider's, so on the same key the page's value wins.
                HashMap<String, Object> targeting = MirabexAppUtils.createMapFromAdParameters(params.optString("target_params"));
                if (properties != null) {
                    targeting.putAll(MirabexAppUtils.createMapFromAdParameters(properties.getAdParameters()));
                }
                // For kind "banner" the key is "banner_id". Its value becomes the ad unit path,
                // and the key is dropped from the params copy that goes along as extras.
                String idKey = place.getKind() + "_id";
                createDoubleClickRequest(new DoubleClickBannerRequest(place.getKey(), targeting,
                        DoubleClickUtils.filterOutParams(params, idKey), params.optString(idKey),
                        place.getActivity(), listener, (AdManagerAdView) wrapper.getAdView()));
                return;
            }
        }
    }

    /**
     * The unchecked cast turns a List value into List<String> without checking its elements.
     */
    @SuppressWarnings("unchecked")
    public void createDoubleClickRequest(DoubleClickBannerRequest request) {
        AdManagerAdView adView = request.getAdView();
        // An ad view takes its ad unit once.
        if (adView.getAdUnitId() == null) {
            adView.setAdUnitId(request.getAdUnitPath());
        }
        // The listener is replaced on every request, so the latest caller gets the view's
        // callbacks.
        adView.setAdListener(request.getListener());
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        for (Map.Entry<String, Object> entry : request.getCustomTargeting().entrySet()) {
            // List values become multi-value targeting. Any other value goes through
            // String.valueOf: an Integer 5 becomes "5" and a null value becomes "null".
            if (entry.getValue() instanceof List) {
                builder.addCustomTargeting(entry.getKey(), (List<String>) entry.getValue());
            } else {
                builder.addCustomTargeting(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        LogFactory.get().i(AdBannerRequestController.class, "Ad request for " + request.getPlaceKey()
                + ": " + request.getAdUnitPath());
        adView.loadAd(builder.build());
    }
}
