package com.mirabex.tunekast3.utils.ads;

import android.view.View;

import com.google.inject.Singleton;

/**
 * Creates and requests the ad banners of the screens.
 */
@Singleton
public class AdBannerRequestController {

    /**
     * A screen's banner.
     */
    public static class AdBannerWrapper {

        private View adView;

        public View getAdView() {
            return adView;
        }
    }
}
