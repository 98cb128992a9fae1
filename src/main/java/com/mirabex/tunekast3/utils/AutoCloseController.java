package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.google.inject.Inject;

/**
 * Closes its screen after a time without the user's touch, once the screen has started the timer.
 * Each screen gets its own.
 */
public class AutoCloseController {

    public static final long AUTO_CLOSE_TIMEOUT = 5 * DateUtils.MINUTE_IN_MILLIS;

    private final HandlerWrapper handlerWrapper;
    private final Runnable close;
    private boolean started;

    @Inject
    public AutoCloseController(Context context, HandlerWrapper handlerWrapper) {
        this.handlerWrapper = handlerWrapper;
        // The context must be an Activity; any other context throws ClassCastException here.
        close = ((Activity) context)::finish;
    }

    public void startTimer() {
        started = true;
        reset();
    }

    /**
     * Starts the wait over; nothing when the timer is not started.
     */
    public void reset() {
        if (started) {
            // Removing first keeps a single close pending, so each reset pushes the deadline a
            // full AUTO_CLOSE_TIMEOUT (5 minutes) ahead.
            handlerWrapper.getHandler().removeCallbacks(close);
            handlerWrapper.postDelayed(close, AUTO_CLOSE_TIMEOUT);
        }
    }

    public void cancelTimer() {
        started = false;
        handlerWrapper.getHandler().removeCallbacks(close);
    }
}
