/*
 * Shows a web page full-screen on top of BaseWebActivity, giving it the URL from the "content_url"
 * extra, fixed layout and web view ids, and no close button id. Media may start without a user
 * gesture. A YouTube link carrying a v parameter is replaced by a page with an autoplaying
 * embedded player, and the base auto-close timer is cancelled on every resume.
 */
package com.mirabex.tunekast3.activities;

import android.content.res.Configuration;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.mirabex.tunekast3.R;

import java.net.URI;

import roboguice.inject.InjectView;

public class FullScreenWebActivity extends BaseWebActivity {

    @InjectView(R.id.full_screen_container)
    private ViewGroup fullScreenLayout;

    @Override
    protected Integer getCloseButtonViewId() {
        return null;
    }

    @Override
    protected String getUrlFromIntent() {
        return getIntent().getStringExtra("content_url");
    }

    @Override
    protected int getWebViewId() {
        return R.id.web_controls_content;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.full_screen_web_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the base onResume, so the auto-close timer is cancelled each time the
        // activity returns to the front.
        autoCloseController.cancelTimer();
    }

    @Override
    protected void setupWebViewBeforeLoadUrl() {
        super.setupWebViewBeforeLoadUrl();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the embedded player autoplay without a tap; the setting exists only from Jelly
            // Bean MR1.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void loadUrl(String url) {
        // URI.create throws IllegalArgumentException on a malformed URL.
        final URI uri = URI.create(url);
        // Links without a host (about:, data:, relative) load as they are.
        if (uri.getHost() != null && uri.getHost().toLowerCase().contains("youtube")) {

            // A link whose query holds v=abc123 gives the id abc123, and the page embeds
            // youtube.com/embed/abc123 with autoplay on and the fullscreen button off.
            final UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
            String id = sanitizer.getValue("v");

            if (!TextUtils.isEmpty(id)) {

                String video = "<html><body style=\"background-color:black; width:100%; height:100%; margin: 0; padding: 0; border: 0;\">\n" +
                        "    <iframe id=\"ytplayer\" type=\"text/html\"\n" +
                        "            style=\"width:97%; height:97%\"\n" +
                        "            src=\"http://www.youtube.com/embed/" + id + "?autoplay=1&fs=0\"\n" +
                        "            frameborder=\"0\"/>\n" +
                        "</body></html>";

                webView.loadData(video, "text/html", "utf-8");
            } else {
                // A YouTube link without a v value loads directly.
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
