/*
 * Launches the interstitial activity at a fixed period, except while a broadcast from it reports
 * an ad on screen. startPollTimer posts a runnable on the main looper; the runnable starts the
 * activity unless adOnScreen is set, then schedules itself again. stopPollTimer removes it. The
 * constructor registers a receiver on the application context, not exported, and every broadcast
 * from the activity resets adOnScreen. Only the ON_RECEIVE_AD method type sets it true; any other
 * type clears it.
 */
package com.mirabex.tunekast3.utils.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.activities.DoubleClickAdInterstitialActivity;

/**
 * Shows the full-screen interstitial (DoubleClickAdInterstitialActivity) when polled, unless one
 * is on screen, and follows its outcome through the screen's broadcast.
 */
@Singleton
public class InterstitialController {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The period is read each time the runnable schedules itself, so a new startPollTimer takes
     * effect from the next run.
     */
    private long pollPeriodMillis;
    /**
     * The receiver writes this flag and the poll reads it. Both run on the main thread, because
     * the receiver is registered without a handler and the handler uses the main looper.
     */
    private boolean adOnScreen;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!adOnScreen) {
                showInterstitial();
            }
            // The runnable reschedules itself whether or not it launched the activity, so polling
            // goes on until stopPollTimer.
            handler.postDelayed(this, pollPeriodMillis);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String methodType = intent.getStringExtra(DoubleClickAdInterstitialActivity.METHOD_TYPE);
            LogFactory.get().i(InterstitialController.class, "Interstitial: " + methodType);
            adOnScreen = DoubleClickAdInterstitialActivity.ON_RECEIVE_AD.equals(methodType);
        }
    };

    @Inject
    public InterstitialController(Context context) {
        // The singleton keeps the application context instead of the caller's, which may be an
        // activity.
        this.context = context.getApplicationContext();
        ContextCompat.registerReceiver(this.context, receiver,
                new IntentFilter(DoubleClickAdInterstitialActivity.BROADCAST_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shows the interstitial now and then every periodMillis while none is on screen.
     */
    public void startPollTimer(long periodMillis) {
        pollPeriodMillis = periodMillis;
        // Removing any pending run first keeps a single chain of polls when startPollTimer is
        // called again.
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stopPollTimer() {
        handler.removeCallbacks(poll);
    }

    public void showInterstitial() {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        // SINGLE_TOP reuses the instance if it is already on top.
        context.startActivity(new Intent(context, DoubleClickAdInterstitialActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
