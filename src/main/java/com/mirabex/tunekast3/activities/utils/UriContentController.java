package com.mirabex.tunekast3.activities.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.axhive.logging.LogFactory;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;

/**
 * Opens the links of a page that belong to another app: phone and SMS links (when
 * sendSmsOrPhoneEvents is on), mail links, market links and web links, each kind when the
 * constructor's flag asks for it. After opening one, the matching callback (if any) runs on the
 * UI thread.
 */
public class UriContentController {

    private final boolean openWebLinks;
    private final boolean openMarketLinks;
    private final boolean openMailLinks;
    private final Runnable onWebLink;
    private final Runnable onMarketLink;
    private final Runnable onMailLink;
    private final Runnable onPhoneOrSmsLink;
    private final HandlerWrapper handler;
    /**
     * Off until sendSmsOrPhoneEvents(true), so tel and sms links go back to the caller by default.
     */
    private boolean smsOrPhoneEvents;

    /**
     * httpUtils: the caller's HTTP client; none of the links handled here needs a request.
     */
    public UriContentController(boolean openWebLinks, boolean openMarketLinks, boolean openMailLinks,
                                Runnable onWebLink, Runnable onMarketLink, Runnable onMailLink, Runnable onPhoneOrSmsLink,
                                MirabexHttpUtils httpUtils, HandlerWrapper handler) {
        this.openWebLinks = openWebLinks;
        this.openMarketLinks = openMarketLinks;
        this.openMailLinks = openMailLinks;
        this.onWebLink = onWebLink;
        this.onMarketLink = onMarketLink;
        this.onMailLink = onMailLink;
        this.onPhoneOrSmsLink = onPhoneOrSmsLink;
        this.handler = handler;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public UriContentController sendSmsOrPhoneEvents(boolean send) {
        smsOrPhoneEvents = send;
        return this;
    }

    /**
     * True when url is a link this controller has handed to another app (the caller shows
     * nothing for it); false when the caller deals with it.
     */
    public boolean resloverUrl(String url, Activity activity) {
        Uri uri = Uri.parse(url);
        // A url with no scheme becomes "" and goes to the default branch. Lowercasing lets
        // "HTTPS:" match.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "tel":
                // With the flag off, && skips open, so nothing starts and the caller gets false.
                return smsOrPhoneEvents && open(activity, new Intent(Intent.ACTION_DIAL, uri), onPhoneOrSmsLink);
            case "sms":
            case "smsto":
                return smsOrPhoneEvents && open(activity, new Intent(Intent.ACTION_SENDTO, uri), onPhoneOrSmsLink);
            case "mailto":
                return openMailLinks && open(activity, new Intent(Intent.ACTION_SENDTO, uri), onMailLink);
            case "market":
                return openMarketLinks && open(activity, new Intent(Intent.ACTION_VIEW, uri), onMarketLink);
            case "http":
            case "https":
                return openWebLinks && open(activity, new Intent(Intent.ACTION_VIEW, uri), onWebLink);
            default:
                return false;
        }
    }

    /**
     * Always returns true, even when no app takes the intent. That case is only logged, and the
     * link still counts as handled.
     */
    private boolean open(Activity activity, Intent intent, Runnable after) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogFactory.get().w(UriContentController.class, "No app opens " + intent.getData(), e);
        }
        if (after != null) {
            // Posted rather than run, so the callback runs after resloverUrl has returned.
            handler.post(after);
        }
        return true;
    }
}
