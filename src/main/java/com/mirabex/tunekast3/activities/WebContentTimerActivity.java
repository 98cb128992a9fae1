package com.mirabex.tunekast3.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;

import roboguice.inject.InjectView;

/**
 * Used to show web content with header. This activity finishes automatically after a
 * timeout. <br>
 * This activity can be closed by an action from user.
 */
public class WebContentTimerActivity extends BaseWebActivity {

    /**
     * Extra key inside the intent that is used to transfer the timeout.
     */
    public static final String WEB_VIEW_TIMEOUT = "wv_timer";

    private static final int DEFAULT_WEB_VIEW_TIMER = 60;
    private static final int TIMER_PERIOD = 200;

    @InjectView(R.id.header_back_button_area)
    private View buttonArea;

    @InjectView(R.id.wv_timer_timer)
    private TextView headerTimer;

    @InjectView(R.id.ad_banner_container)
    private RelativeLayout adBannerContainer;


    private CountDownTimer cdTimer = null;
    private long lastTimerMillis = DEFAULT_WEB_VIEW_TIMER * DateUtils.SECOND_IN_MILLIS;
    private AdManager.AdBannerPlace adPlace;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check content
        if (dataManager.getStationProfile().getWoSyncState() == 0) {
            finish();
            return;
        } else if (TextUtils.isEmpty(currentUrl)) {
            finish();
            return;
        }

        // set up timeout
        int webTimeout = dataManager.getStationProfile().getWoSyncTimeout();
        if (webTimeout <= 0) {
            webTimeout = DEFAULT_WEB_VIEW_TIMER;
        }
        // The intent extra overrides the profile timeout, which falls back to 60 seconds when zero
        // or negative; for example an extra of 30 runs the timer for 30000 ms.
        startTimer(getIntent().getIntExtra(WEB_VIEW_TIMEOUT, webTimeout) * DateUtils.SECOND_IN_MILLIS);

        if (closeButtonView != null) {
            // The back-button area receives the close button's touches, giving it a larger hit
            // target.
            expandTouchArea(buttonArea, closeButtonView);
        }

        adPlace = adBannerRequestController.createPlace("web_content",
                "banner", this, adBannerContainer);
        initializeAdBanner();
    }

    /**
     * Start count down timer in specific milliseconds till finish.
     *
     * @param millis How long timer will be run in milliseconds.
     */
    private void startTimer(long millis) {
        // Cancelling any earlier timer first keeps a single countdown running, so finish() is
        // never triggered twice.
        stopTimer();
        cdTimer = new CountDownTimer(millis, TIMER_PERIOD) {
            public void onTick(long millisUntilFinished) {
                // Ticks arrive every 200 ms while the label shows whole seconds rounded down, e.g.
                // 59800 ms remaining displays "59".
                lastTimerMillis = millisUntilFinished;
                final String sec = String.valueOf(millisUntilFinished / DateUtils.SECOND_IN_MILLIS);
                headerTimer.setText(sec);
            }

            public void onFinish() {
                // The activity closes itself when the countdown ends, unless onDestroy has
                // cancelled the timer first.
                finish();
            }
        };
        cdTimer = cdTimer.start();
    }

    /**
     * Stop count down timer.
     */
    private void stopTimer() {
        if (cdTimer != null) {
            cdTimer.cancel();
            cdTimer = null;
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The timer is cancelled before destruction so onTick and onFinish cannot reach views of a
        // destroyed activity.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Receive a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A missing or empty URL closes the screen. A different URL only replaces currentUrl:
        // nothing is reloaded here and the timer is not restarted.
        final String newUrl = intent.getStringExtra("content_url");
        if (newUrl == null) {
            finish();
            return;
        }
        if (newUrl.isEmpty()) {
            finish();
        } else {
            if (!newUrl.equals(currentUrl)) {
                currentUrl = newUrl;

            }
        }
    }

    /**
     * Return url from the intent as String.
     */
    @Override
    protected String getUrlFromIntent() {
        return getIntent().getStringExtra("content_url");
    }

    @Override
    protected Integer getCloseButtonViewId() {
        return R.id.wv_timer_close;
    }

    /**
     * Web view client that is used to open external links out of the application.
     */
    protected class OpenExternalWebViewClient extends CallbackWebViewClient {

        protected OpenExternalWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Internal links return true, so the WebView does not load them itself. Other links go
            // first to uriReslover; if it rejects them they open in an external ACTION_VIEW
            // activity, and if it has handed them to another app the page stays (true).
            boolean result = true;
            if (!checkInternalLink(url)) {
                if (!uriReslover.resloverUrl(url, WebContentTimerActivity.this)) {
                    final Uri externalUri = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, externalUri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app takes the link: the page stays.
                    }
                }
            }
            return result;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupWebViewBeforeLoadUrl() {
        super.setupWebViewBeforeLoadUrl();
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AdBannerRequestController.AdBannerWrapper getAdView() {
        return adPlace != null ? adPlace.getWrapper() : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_content_timer_layout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewGroup getAdBannerContainer() {
        return adBannerContainer;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new OpenExternalWebViewClient();
    }

    @Override
    protected int getWebViewId() {
        return R.id.content;
    }
}
