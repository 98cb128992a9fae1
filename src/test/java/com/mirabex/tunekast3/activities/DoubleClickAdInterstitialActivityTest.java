/*
 * Tests the interstitial ad screen as InterstitialController starts it. setUp gives DataManager an
 * empty profile and loads WebScreensTest.ADS into AdManager, so the ad unit, sizes and targeting
 * checked below come from that data. setUp then takes the controller from the same injector. poll
 * idles the main looper, takes the next activity the application started, checks it is this
 * screen, and builds it from that intent. lastBroadcast idles and returns the METHOD_TYPE extra of
 * the newest broadcast, or null when none was sent. tearDown stops the poll timer and clears the
 * test-mode property, so no scheduled show or setting carries into the next test.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.inject.Injector;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.controllers.AdManager;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.parsers.AdMasterParser;
import com.mirabex.tunekast3.parsers.StationProfileParser;
import com.mirabex.tunekast3.utils.ads.InterstitialController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import roboguice.RoboGuice;

/**
 * The interstitial as its controller starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubleClickAdInterstitialActivityTest {

    private Application app;
    private InterstitialController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Injector injector = RoboGuice.getInjector(app);
        injector.getInstance(DataManager.class).setStationProfile(
                new StationProfileParser().parse("{}"));
        injector.getInstance(AdManager.class).setAdMaster(new AdMasterParser().parse(WebScreensTest.ADS));
        controller = injector.getInstance(InterstitialController.class);
    }

    @After
    public void tearDown() {
        // Stopping the timer keeps a pending poll from starting a screen in a later test.
        controller.stopPollTimer();
        System.clearProperty("tunekast.nimbusTestModeEnabled");
    }

    private DoubleClickAdInterstitialActivity poll() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DoubleClickAdInterstitialActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DoubleClickAdInterstitialActivity.class, started).setup().get();
    }

    private String lastBroadcast() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // When nothing was broadcast this gives null rather than indexing an empty list.
        Intent last = sent.isEmpty() ? null : sent.get(sent.size() - 1);
        return last == null ? null : last.getStringExtra(DoubleClickAdInterstitialActivity.METHOD_TYPE);
    }

    @Test
    public void interstitialShowsClosesAndTheNextWaitsUntilItIsClosed() {
        // poll() finds a started screen after one idle, so the first show does not wait for the
        // 60000 ms interval.
        controller.startPollTimer(60000);
        DoubleClickAdInterstitialActivity activity = poll();
        AdManagerAdView adView = (AdManagerAdView) activity.getAdView().getAdView();
        assertEquals(activity.findViewById(R.id.double_click_interstitial_view), adView.getParent());
        assertEquals("/1/station/interstitial", adView.getAdUnitId());
        assertEquals(2, adView.getAdSizes().length);
        // Of the two ad sizes, the second is 768 wide.
        assertEquals(768, adView.getAdSizes()[1].getWidth());
        assertEquals("rock", adView.getLastRequest().getCustomTargeting().getString("genre"));
        // While the ad loads, the indicator is shown and the close button stays GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator_image_view).getVisibility());
        View close = activity.findViewById(R.id.double_click_interstitial_close);
        assertEquals(View.GONE, close.getVisibility());

        // Calling the ad view's listener directly simulates a loaded ad, which reveals the close
        // button and sends the receive broadcast.
        adView.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(DoubleClickAdInterstitialActivity.ON_RECEIVE_AD, lastBroadcast());
        // A full 60-second interval passes with the ad still open and no new screen starts:
        // polling waits for the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shadowOf(app).getNextStartedActivity());

        close.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(DoubleClickAdInterstitialActivity.ON_CLOSE_AD, lastBroadcast());
        // Once the ad is closed, the next 60-second interval starts a new interstitial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(DoubleClickAdInterstitialActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interstitialThatDoesNotArriveTimesOut() {
        // showInterstitial starts one screen at once, without the poll timer.
        controller.showInterstitial();
        DoubleClickAdInterstitialActivity activity = poll();
        assertFalse(activity.isFinishing());
        // The timer's thread finishes the screen, then clears the request's start time.
        TestStation.waitFor(() -> activity.preferences.getLong("ad_request_start_in_millis", 0) == -1);
        assertTrue(activity.isFinishing());
        // A timed-out request sends neither a receive nor a failure broadcast.
        assertNull(lastBroadcast());
    }

    @Test
    public void interstitialClosedBeforeItArrivesStopsItsTimeoutAndItsIndicator() throws Exception {
        controller.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<DoubleClickAdInterstitialActivity> screen = Robolectric.buildActivity(
                DoubleClickAdInterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Two seconds pass on the looper clock before the screen is left with back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A next scheduled task time of zero means the main looper has nothing queued, so the
        // indicator's work stopped with the screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // The real-time sleep outlasts the request timeout; the start time stays positive because
        // the timer that would write -1 was cancelled, and the default of -1 also fails the check
        // if the key is missing.
        Thread.sleep(5500);
        assertTrue(screen.get().preferences.getLong("ad_request_start_in_millis", -1) > 0);
    }

    @Test
    public void failedOrMissingGoogleInterstitialReportsFailureAndCloses() {
        controller.showInterstitial();
        DoubleClickAdInterstitialActivity activity = poll();
        ((AdManagerAdView) activity.getAdView().getAdView()).getAdListener()
                .onAdFailedToLoad(new LoadAdError(3, "No fill", "test"));
        assertTrue(activity.isFinishing());
        assertEquals(DoubleClickAdInterstitialActivity.ON_FAIL_TO_RECEIVE_AD, lastBroadcast());

        // With this property set, the screen finishes at once and reports failure without any
        // listener call.
        System.setProperty("tunekast.nimbusTestModeEnabled", "true");
        // Clearing earlier broadcasts makes lastBroadcast see only the second attempt.
        shadowOf(app).clearBroadcastIntents();
        controller.showInterstitial();
        assertTrue(poll().isFinishing());
        assertEquals(DoubleClickAdInterstitialActivity.ON_FAIL_TO_RECEIVE_AD, lastBroadcast());
    }
}
