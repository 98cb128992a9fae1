package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * Test points of the screens: a screen hands its data through here at each numbered point. This
 * build has no test data and no test pages, so every point hands the data back as it is.
 */
public class TestingHelper {

    public <T> T prepareTestData(int point, T data) {
        return data;
    }

    public String prepareTestData(int point, String url, Context context) {
        return url;
    }

    /**
     * No URL counts as a test URL, so callers always take their normal path.
     */
    public boolean isTestUri(String url) {
        return false;
    }

    public void test(int point, WebView webView, String url) {
    }
}
