/*
 * Every overload ends in the four-argument form, which posts the dialog to the main looper so
 * worker threads can call it too.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirabex.tunekast3.R;

/**
 * Modal messages with one OK button, shown on the UI thread whatever thread asks.
 */
public class DialogUtils {

    public static void showMessageBox(Context context, String message) {
        showMessageBox(context, null, message, null);
    }

    public static void showMessageBox(Context context, String title, String message) {
        showMessageBox(context, title, message, null);
    }

    public static void showMessageBox(Context context, String message, Runnable onClose) {
        showMessageBox(context, null, message, onClose);
    }

    public static void showMessageBox(final Context context, final String title, final String message, final Runnable onClose) {
        // A Handler on the main looper is made for each call, so building and showing the dialog
        // always happen on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok_button, null)
                        .setOnDismissListener(dialog -> {
                            if (onClose != null) {
                                onClose.run();
                            }
                        })
                        .show();
            }
        });
    }

    public static void showMessageBoxAndFinish(String message, final Activity activity) {
        // The activity finishes only once the dialog is dismissed, not when the message is posted.
        showMessageBox(activity, message, activity::finish);
    }
}
