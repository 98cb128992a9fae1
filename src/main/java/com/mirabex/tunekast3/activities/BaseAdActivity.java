package com.mirabex.tunekast3.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.inject.Inject;
import com.mirabex.tunekast3.controllers.AdSyncController;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.modules.AnalyticsHelper;
import com.mirabex.tunekast3.modules.OmnitureHelper;
import com.mirabex.tunekast3.utils.Config;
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
        resume();
    }

    /** Called each time the screen comes to the front. */
    protected void resume() {
    }

    public boolean isClosed() {
        return isFinishing() || isDestroyed();
    }

    /** Lets touches on area reach target. */
    protected void expandTouchArea(final View area, final View target) {
        area.post(() -> {
            Rect bounds = new Rect();
            area.getHitRect(bounds);
            bounds.offsetTo(0, 0);
            area.setTouchDelegate(new TouchDelegate(bounds, target));
        });
    }

    /** Keeps the list transparent while it scrolls (some devices paint it black). */
    protected void makeTransparentListOnMotorola(ListView listView) {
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

    protected AdRequestProperties createAdBannerProperties() {
        return null;
    }

    protected void initializeAdBanner() {
    }

    protected void startAdBannerTimer(long delayMs) {
    }

    protected Runnable getOnReceiveAdRunnable() {
        return null;
    }

    protected Runnable getOnFailReceiveAdRunnable() {
        return null;
    }

    protected void onAdRequestStatusChanged(int status) {
    }

    /** Resumes the podcast of the player's notification; screens that play episodes do it. */
    public void openEpisodeActivityAndStartEpisode() {
    }
}
