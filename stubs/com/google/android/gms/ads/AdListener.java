package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK class of this name, which isn't served here (no ad service
 * is rebuilt). Callbacks of an ad view's requests; the stand-in ad view never calls them by itself.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
