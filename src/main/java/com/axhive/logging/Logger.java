/*
 * Forwards info, warning and error messages to android.util.Log, with the tag taken from a string,
 * a class's simple name or DEFAULT_TAG. Every message goes through text(), so null becomes the
 * word "null". The Throwable overloads attach a stack trace.
 */
package com.axhive.logging;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. A message-only call logs under the default tag, a class
 * logs under its simple name.
 */
public class Logger {

    private static final String DEFAULT_TAG = "Tunekast";

    /**
     * A null class falls back to DEFAULT_TAG.
     */
    private static String tag(Class<?> c) {
        return c == null ? DEFAULT_TAG : c.getSimpleName();
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public void i(Class<?> c, String msg) {
        i(tag(c), msg);
    }

    /**
     * Warnings have no message-only form; a tag or class is always given.
     */
    public void w(String tag, String msg) {
        Log.w(tag, text(msg));
    }

    public void w(Class<?> c, String msg) {
        w(tag(c), msg);
    }

    public void w(Class<?> c, String msg, Throwable t) {
        Log.w(tag(c), text(msg), t);
    }

    public void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * The message and the throwable are logged under DEFAULT_TAG.
     */
    public void e(String msg, Throwable t) {
        e(DEFAULT_TAG, msg, t);
    }

    public void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public void e(String tag, String msg, Throwable t) {
        Log.e(tag, text(msg), t);
    }

    public void e(Class<?> c, String msg) {
        e(tag(c), msg);
    }

    public void e(Class<?> c, String msg, Throwable t) {
        e(tag(c), msg, t);
    }
}
