/*
 * Shows a page in the web view set up by BaseWebActivity, with back and forward buttons and a
 * title in a header. onCreate first lets the base class build the screen, then wires the buttons,
 * measures the header views to cap the title width, and picks the title from the intent. The
 * layout and view ids come from the overrides, and createWebViewClient supplies a client that only
 * forwards to CallbackWebViewClient.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

import roboguice.inject.InjectView;

/**
 * Class can show launch url in {@link WebView} and browse links in webView.
 * To make successful call this Activity need to pass a string in Intent:
 * "content_url" - url which need to be loaded in {@link WebView}.
 */
public class WebControlsActivity extends BaseWebActivity {

    @InjectView(R.id.web_controls_title)
    private TextView titleText;
    @InjectView(R.id.web_controls_back)
    private ImageView back;
    @InjectView(R.id.web_controls_forward)
    private ImageView forward;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getUrlFromIntent() {
        return getIntent().getStringExtra("content_url");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Integer getCloseButtonViewId() {
        return R.id.web_controls_exit;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no history, a tap on either button does nothing, since canGoBack and canGoForward
        // guard the calls.
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        // Measuring with UNSPECIFIED gives each view its natural size before any layout pass, so
        // getMeasuredWidth is usable here; closeButtonView is used without a null check, so it
        // must already be set after super.onCreate.
        closeButtonView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        back.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        forward.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final int margin = uiCalculations.dimenInPixels(R.dimen.default_margin);
        // Six margins and three button widths are taken off the screen width, e.g. 1080 - 6*16 -
        // 3*48 = 840 pixels left for the title.
        final int width = uiCalculations.getScreenWidth() - margin - closeButtonView.getMeasuredWidth() - margin
                - margin - back.getMeasuredWidth() - margin - margin - forward.getMeasuredWidth() - margin;
        titleText.setMaxWidth(width);

        // "content_title" wins when it is non-empty, otherwise "nxt_scrn_title" is used; if both
        // are empty the title view is hidden.
        String title = getIntent().getStringExtra("content_title");
        if (title == null || title.isEmpty()) {
            title = getIntent().getStringExtra("nxt_scrn_title");
        }
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setTypeface(getUiManager().getDefaultTypeface(), Typeface.NORMAL);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_controls;
    }

    @Override
    protected int getWebViewId() {
        return R.id.web_controls_content;
    }

    protected class CallbackWebControlsViewClient extends CallbackWebViewClient {

        protected CallbackWebControlsViewClient() {
            super();
        }

        /**
         * Adds no behaviour; every call goes straight to the base client.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected WebViewClient createWebViewClient() {
        return new CallbackWebControlsViewClient();
    }
}
