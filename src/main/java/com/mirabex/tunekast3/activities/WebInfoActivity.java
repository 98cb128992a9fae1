package com.mirabex.tunekast3.activities;

import com.mirabex.tunekast3.R;

/**
 * Used to show web content.<br>
 * This activity can be closed by an action from user.
 */
public class WebInfoActivity extends BaseWebActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getUrlFromIntent() {
        // Only "content_url" is read; this screen adds no header, ads or extra WebView settings.
        return getIntent().getStringExtra("content_url");
    }

    @Override
    protected Integer getCloseButtonViewId() {
        return R.id.web_info_close;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_info;
    }

    @Override
    protected int getWebViewId() {
        return R.id.web_info_content;
    }

}
