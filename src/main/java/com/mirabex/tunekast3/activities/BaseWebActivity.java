/*
 * Shows web content in a WebView and routes its navigation. onCreate configures the view and
 * registers the JavaScript bridge, and onResume loads currentUrl or steps back in history. Each
 * link the page follows goes first to the built-in play/pause actions, then to uriReslover, and
 * otherwise is loaded in this view through loadUrl. Every way of closing loads the default HTML
 * page with needCloseAfterEptyPageLoaded set, and the activity finishes in onPageFinished once
 * that load completes. The bridge saves a login token only while the shown page, tracked in
 * pageUrl by onPageStarted, has the same host as currentUrl.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.UriContentController;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.axhive.logging.LogFactory;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class BaseWebActivity extends BaseAdActivity {

    public static final String CONTENT_URL = "content_url";
    public static final String CONTENT_TITLE = "content_title";
    public static final String CONTENT_SHOW_SHARE = "content_url_share";
    public static final String LOGIN_TITLE = "login_title";
    public static final String AUDIO_URL = "audio_url";
    public static final String AUDIO_TYPE = "audio_type";
    public static final String LOGIN_SAVE_NAME = "stored_login_token_";

    public static final boolean DEFAULT_ZOOM_ENABLED = true;

    public static final String LOGIN_TOKEN = "login_token";
    public static final int LOGIN_RESULT_OK = 10;
    public static final int MENU_LOGIN_REQUEST = 1499;
    public static final int PAGE_MASTER_LOGIN_REQUEST = 1501;

    @InjectView(R.id.indicator_image_view) protected ImageView indicatorImageView;

    /**
     * The URL from getUrlFromIntent: it is reloaded on resume when there is no history, and its
     * host decides whether the bridge may store a token.
     */
    protected String currentUrl;
    // The page the web view shows, as its last page start tells (the bridge runs on its own thread).
    private volatile String pageUrl;
    protected WebView webView;
    protected View closeButtonView;

    protected boolean zoomEnabled = DEFAULT_ZOOM_ENABLED;

    protected UriContentController uriReslover;

    /**
     * Set by loadEmptyPageAndClose and cleared in onPageFinished, so only the load that follows a
     * close request finishes the activity.
     */
    protected boolean needCloseAfterEptyPageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(getLayoutId());
        webView = findViewById(getWebViewId());
        webView.setWebViewClient(createWebViewClient());
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // Opens the link under the touch in an external app, at most once until onResume
                // clears externalBrowserIsStillOpened; returning false creates no new WebView
                // window.
                WebView.HitTestResult result = view.getHitTestResult();
                String url = result.getExtra();
                if(url != null && !externalBrowserIsStillOpened) {
                    Context c = view.getContext();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    c.startActivity(browserIntent);
                    externalBrowserIsStillOpened = true;
                }
                return false;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JSBridge(), "JSBridge");
        currentUrl = getUrlFromIntent();
        // Seeds pageUrl so the bridge has a value to compare before the first onPageStarted.
        pageUrl = currentUrl;

        LogFactory.get().i(getClass(), "onCreate: url = " + (currentUrl == null ? "<null>" : currentUrl));

        uriReslover = new UriContentController(false, false, true, null, null, null, null, mirabexHttpUtils, handlerWrapper).sendSmsOrPhoneEvents(true);

        setupWebViewBeforeLoadUrl();
        setCloseButtonListener();
    }

    protected void setCloseButtonListener() {
        if(getCloseButtonViewId() != null)
            closeButtonView = findViewById(getCloseButtonViewId());
        if (closeButtonView != null) {
            closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button walks back through history first and closes only when there
                    // is nothing left to go back to.
                    if(webView.canGoBack())
                        webView.goBack();
                    else loadEmptyPageAndClose();
                }
            });
        }
    }

    protected void enableZoom() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
    }

    protected void setupWebViewBeforeLoadUrl() {
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the page opens at a 25 percent initial scale; older versions use
            // the FAR default zoom instead.
            webView.setInitialScale(25);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        if(zoomEnabled) {
            enableZoom();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogFactory.get().i(getClass(), "Set use http and https content in one page");
            // Lets an https page load http resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
    }

    protected void loadUrl(String url) {
        // A test URI skips loading and is handed to testingHelper with the integer "point" query
        // parameter of the unprepared url; parseInt throws if that parameter is absent or not a
        // number.
        String preparedUrl = testingHelper.prepareTestData(7100, url, this);

        if (testingHelper.isTestUri(preparedUrl)) {
            Uri uri = Uri.parse(url);
            String pointQueryParameter = uri.getQueryParameter("point");
            int point = Integer.parseInt(pointQueryParameter);

            testingHelper.test(point, webView, url);
        } else {
            webView.loadUrl(preparedUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag so a later popup link can open an external app again.
        externalBrowserIsStillOpened = false;
        // onPause has loaded the default page on top, so going back one step returns to the
        // earlier page; with no history the content URL is loaded again.
        if(webView.canGoBack())
            webView.goBack();
        else loadUrl(currentUrl);
    }

    private boolean externalBrowserIsStillOpened = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key and touch event resets autoCloseController before normal dispatch.
        autoCloseController.reset();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        autoCloseController.reset();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the web content is replaced with the default HTML page.
        webView.loadData(getString(R.string.default_html_page), "text/html; charset=utf-8", "utf-8");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading stops before the WebView is destroyed.
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        autoCloseController.reset();
        // super is not called, so Back never navigates history and always closes through the empty
        // page.
        loadEmptyPageAndClose();
    }

    protected void loadEmptyPageAndClose() {
        // The flag must be set before loadData so that the onPageFinished of this load sees it.
        needCloseAfterEptyPageLoaded = true;
        webView.loadData(getString(R.string.default_html_page), "text/html; charset=utf-8", "utf-8");
    }

    protected int getLayoutId() {
        return R.layout.web_info;
    }

    protected String getTokenFromIntent() {
        return "";
    }

    protected String getUrlFromIntent() {
        return "";
    }

    protected int getWebViewId() {
        return R.id.web_info_content;
    }

    protected Integer getCloseButtonViewId() {
        return R.id.web_info_close;
    }

    protected class CallbackWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records the page for the bridge's host check.
            pageUrl = url;
            showIndicator(indicatorImageView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(needCloseAfterEptyPageLoaded) {
                needCloseAfterEptyPageLoaded = false;
                // finish is posted through handlerWrapper rather than called from inside the
                // WebView callback.
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else {
                hideIndicator(indicatorImageView);
            }
        }

        protected boolean checkInternalLink(String url) {

            // Process internal action
            String lower = url.toLowerCase();
            if (lower.startsWith("mirabex://")) {
                if (lower.endsWith("play")) {
                    audioServiceController.playRadio();
                    return true;
                } else if (lower.endsWith("pause")) {
                    audioServiceController.stopAnyAudio();
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!checkInternalLink(url)) {
                // Every branch returns true, so the WebView never loads a link by itself; a link
                // not taken by the resolver goes through loadUrl, so the test-URI handling applies
                // to it as well.
                if (!uriReslover.resloverUrl(url, BaseWebActivity.this)) {
                    loadUrl(url);
                } else {
                    // The resolver has handed the link to another app: the page stays (loading a
                    // tel:/sms:/mailto: link here would show an error page).
                    return true;
                }
            } else {
                return true;
            }

            return true;
        }
    }

    protected WebViewClient createWebViewClient() {
        return new CallbackWebViewClient();
    }

    /**
     * Empty hook, called after a token has been saved.
     */
    protected void openMenuItem(){

    }

    /* An instance of this class will be registered as a JavaScript interface */
    private class JSBridge {
        @JavascriptInterface
        public void showMessageInNative(String message) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(message);
                String token =  jsonObject.optString("token", "");
                // Only a page of the screen's own site (its content URL's host) may store a token.
                String host = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
                if (!token.isEmpty() && host != null && pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
                    preferences.getStringSet(LOGIN_SAVE_NAME, new HashSet<String>());
                    MirabexAppUtils.saveLoginToken(preferences, token, getTokenFromIntent());
                    openMenuItem();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendDataToWebView() {
        // The WebView may only be touched on the UI thread, so the script call is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("getFromApp('Text from Native App');", null);
            }
        });
    }
}
