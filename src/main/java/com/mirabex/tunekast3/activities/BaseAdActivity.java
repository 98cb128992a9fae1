package com.mirabex.tunekast3.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.axhive.logging.LogFactory;
import com.axhive.logging.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.inject.Inject;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.controllers.AdSyncController;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.modules.AnalyticsHelper;
import com.mirabex.tunekast3.modules.OmnitureHelper;
import com.mirabex.tunekast3.utils.AutoCloseController;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.TestingHelper;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.ads.AdIdProviderHelper;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

/**
 * Base of the screens that show an ad banner.
 */
public class BaseAdActivity extends BaseActivity {

    @Inject
    protected UiCalculations uiCalculations;
    @Inject
    protected Config config;
    @Inject
    protected AnalyticsHelper analyticsHelper;
    @Inject
    protected OmnitureHelper omnitureHelper;

    @Inject
    protected AdBannerRequestController adBannerRequestController;
    @Inject
    protected AdManager adManager;
    @Inject
    protected AutoCloseController autoCloseController;
    @Inject
    protected TestingHelper testingHelper;
    /**
     * The one application logger from LogFactory.
     */
    protected Logger logger = LogFactory.get();

    /** Outcomes of an ad request, for onAdRequestStatusChanged. */
    public static final int AD_REQUEST_RECEIVED = 2;
    /**
     * Any status other than AD_REQUEST_RECEIVED is handled as a failure.
     */
    public static final int AD_REQUEST_FAILED = 3;

    protected AdRequestProperties requestPropertiesCache;

    @Inject
    protected ObjectManager objectManager;
    @Inject
    protected LocationProvider locationProvider;
    @Inject
    protected InterstitialController interstitialController;
    @Inject
    protected AdSyncController adSyncController;
    @Inject
    protected AdIdProviderHelper adIdProviderHelper;

    @Inject
    protected PodcastDownloader podcastDownloader;

    @Override
    protected void onSave() {
    }

    @Override
    protected void onLoad() {
    }

    @Override
    protected void onRestore() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every return to the front.
        resume();
    }

    /** Called each time the screen comes to the front. */
    protected void resume() {
    }

    public boolean isClosed() {
        // True while the screen is finishing or already destroyed; ad requests then stop.
        return isFinishing() || isDestroyed();
    }

    /** Lets touches on area reach target. */
    protected void expandTouchArea(final View area, final View target) {
        // Posted so area has been laid out and has its size.
        area.post(() -> {
            Rect bounds = new Rect();
            area.getHitRect(bounds);
            // getHitRect gives bounds in the parent's coordinates; a TouchDelegate on area needs
            // area's own, so they are moved to 0,0.
            bounds.offsetTo(0, 0);
            area.setTouchDelegate(new TouchDelegate(bounds, target));
        });
    }

    /** Keeps the list transparent while it scrolls (some devices paint it black). */
    protected void makeTransparentListOnMotorola(ListView listView) {
        // A transparent cache colour hint keeps the list from being drawn over a solid colour
        // while it scrolls.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(Color.TRANSPARENT);
    }

    /** The screen's banner; none by default. */
    protected AdBannerRequestController.AdBannerWrapper getAdView() {
        return null;
    }

    public ViewGroup getAdBannerContainer() {
        return null;
    }

    /** The ad properties of the page the screen belongs to. */
    protected AdRequestProperties createAdBannerProperties() {
        // Read from preferences on each call; the banner request keeps the first result in
        // requestPropertiesCache.
        return (AdRequestProperties) JSONSharedPreferencesStorage.get("SHARED_PAGE_MASTER_AD_PROPERTIES",
                AdRequestProperties.class, preferences);
    }

    /**
     * Puts a banner into the screen's ad place when it has none yet, then requests it.
     */
    protected void initializeAdBanner() {
        ViewGroup container = getAdBannerContainer();
        // A banner is only created for a container whose tag under R.id.ad_banner_container is an
        // AdBannerPlace; another tag type would make the cast throw.
        if (getAdView() == null && container != null && container.getTag(R.id.ad_banner_container) != null) {
            adBannerRequestController.createBannerForPlace((AdManager.AdBannerPlace) container.getTag(R.id.ad_banner_container));
        }
        // The first request goes out at once.
        startAdBannerTimer(0);
    }

    /**
     * Requests the banner after delayMs, then again every ad poll period of the properties.
     */
    protected void startAdBannerTimer(long delayMs) {
        // Removes a pending request, so only one timer chain runs per screen.
        handlerWrapper.getHandler().removeCallbacks(adBannerRequest);
        handlerWrapper.postDelayed(adBannerRequest, delayMs);
    }

    private final Runnable adBannerRequest = new Runnable() {
        @Override
        public void run() {
            AdBannerRequestController.AdBannerWrapper wrapper = getAdView();
            // Without a banner, or once the screen is closing, the chain ends and is not
            // rescheduled.
            if (wrapper == null || isClosed()) {
                return;
            }
            // Read once and kept for the screen's life, so later changes to the stored properties
            // are not seen.
            if (requestPropertiesCache == null) {
                requestPropertiesCache = createAdBannerProperties();
            }
            adBannerRequestController.requestBanner(wrapper, requestPropertiesCache, new AdListener() {
                @Override
                public void onAdLoaded() {
                    onAdRequestStatusChanged(AD_REQUEST_RECEIVED);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    logger.e("Banner failed: " + error);
                    onAdRequestStatusChanged(AD_REQUEST_FAILED);
                }
            });
            // adPoll is in seconds: 30 gives a request every 30,000 ms; with no properties or an
            // adPoll of 0 or less there is only one request.
            if (requestPropertiesCache != null && requestPropertiesCache.getAdPoll() > 0) {
                startAdBannerTimer(requestPropertiesCache.getAdPoll() * DateUtils.SECOND_IN_MILLIS);
            }
        }
    };

    /** Shows the banner's container. */
    protected Runnable getOnReceiveAdRunnable() {
        return () -> {
            if (getAdBannerContainer() != null) {
                getAdBannerContainer().setVisibility(View.VISIBLE);
            }
        };
    }

    /** Hides the banner's container. */
    protected Runnable getOnFailReceiveAdRunnable() {
        return () -> {
            if (getAdBannerContainer() != null) {
                getAdBannerContainer().setVisibility(View.GONE);
            }
        };
    }

    /**
     * Runs the receive runnable for a received ad, the fail one otherwise, on the UI thread (any
     * thread may call this).
     */
    protected void onAdRequestStatusChanged(int status) {
        // The ad callbacks may come on any thread, so the runnable is posted rather than run here.
        handlerWrapper.post(status == AD_REQUEST_RECEIVED ? getOnReceiveAdRunnable() : getOnFailReceiveAdRunnable());
    }

    /** Resumes the podcast of the player's notification; screens that play episodes do it. */
    public void openEpisodeActivityAndStartEpisode() {
    }
}
