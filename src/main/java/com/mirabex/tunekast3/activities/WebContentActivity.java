package com.mirabex.tunekast3.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.axhive.utils.StringUtils;

import roboguice.inject.InjectView;

/**
 * Class can load url in {@link android.webkit.WebView}
 * To make successful call this Activity need to pass 3 strings in {@link android.content.Intent}:
 * "content_url" - url which need to be loaded in {@link android.webkit.WebView}.
 * "login_token" - add authorization token in headers.
 * "content_title" - set up title in header text view.
 */
public class WebContentActivity extends BaseWebActivity {

    @InjectView(R.id.header_title_textview)
    private TextView headerTextView;
    @InjectView(R.id.ad_banner_container)
    private RelativeLayout adBannerContainer;

    private AdManager.AdBannerPlace adPlace;
    private String title;

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewGroup getAdBannerContainer() {
        return adBannerContainer;
    }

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
        return R.id.header_back_button;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTokenFromIntent() {
        return getIntent().getStringExtra("login_token");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void openMenuItem() {
        // Result code 10 hands the original intent back to the caller, which decides what to open
        // after this screen closes.
        setResult(LOGIN_RESULT_OK, getIntent());
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RelativeLayout header = findViewById(R.id.header_layout);
        // The header is optional in the layout, so its height is only recalculated when the view
        // is present.
        if (header != null) {
            uiCalculations.calculateAndSetup(R.dimen.p_new_top_bar_height, CalculationTypes.Height, header);
        }

        // A non-empty "login_title" extra takes precedence over "content_title", then
        // "nxt_scrn_title" (the login screen sends its title under that name); if all are absent
        // the header text is set to null.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("login_title"))) {
            title = getIntent().getStringExtra("login_title");
        } else {
            title = getIntent().getStringExtra("content_title");
            if (StringUtils.isEmpty(title)) {
                title = getIntent().getStringExtra("nxt_scrn_title");
            }
        }
        headerTextView.setText(title);

        // The place must exist before initializeAdBanner(), because getAdView() returns null until
        // adPlace is assigned.
        adPlace = adBannerRequestController.createPlace("web_content", "banner",
                this, adBannerContainer);
        initializeAdBanner();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupWebViewBeforeLoadUrl() {
        super.setupWebViewBeforeLoadUrl();
        // DOM storage is enabled on top of the base setup so pages that use localStorage keep
        // working; the transparent background lets the layout show behind the page.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AdBannerRequestController.AdBannerWrapper getAdView() {
        // Returns null when called before onCreate has created the ad place.
        return adPlace != null ? adPlace.getWrapper() : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_content_layout;
    }

    @Override
    protected int getWebViewId() {
        return R.id.content;
    }

}
