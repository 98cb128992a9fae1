package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK class of this name, which isn't served here (no ad service
 * is rebuilt): why an ad request failed.
 */
public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ", " + domain + ")";
    }
}
