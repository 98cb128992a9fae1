/*
 * Shares one main-looper Handler through the singleton, so posts from any thread run on the UI
 * thread.
 */
package com.mirabex.tunekast3.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Singleton;

/**
 * Posts work to the main (UI) thread.
 */
@Singleton
public class HandlerWrapper {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Exposed so callers can remove runnables they posted through this wrapper, since they sit on
     * this same handler.
     */
    public Handler getHandler() {
        return handler;
    }
}
