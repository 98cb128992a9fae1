/*
 * Keeps a screen open and closes it in the way that EXTRA_STOP_TYPE chooses: after the default 30
 * seconds, after a timeout taken from EXTRA_STOP_TIMEOUT, or when a BROADCAST_ACTION_STOP
 * broadcast arrives. The timer modes tick every second on a Timer thread, count the remaining time
 * down, and update the label on the UI thread. When half a second or less is left, the activity
 * finishes. onDestroy releases whichever timer or receiver was set up.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.axhive.utils.CustomToast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is used only for testing.
 */
public class BlankActivityForBackgroundTests extends Activity {

    public static final String BROADCAST_ACTION_STOP = "com.mirabex.WDEFFM.BROADCAST_ACTION_STOP";

    //region Constants
    public static final int DEFAULT_STOP_TIMEOUT = 30 * 1000;
    public static final String EXTRA_STOP_TIMEOUT = "EXTRA_STOP_TIMEOUT";
    public static final String EXTRA_STOP_TYPE = "EXTRA_STOP_TYPE";

    public static final int STOP_TYPE_BY_DEFAULT_TIMEOUT = 0;
    public static final int STOP_TYPE_BY_TIMEOUT = 1;
    public static final int STOP_TYPE_BY_BROADCAST = 2;
    //endregion

    //region Instance fields
    private Timer timer;
    private long timeout;
    private TextView titleTextView, callTypeTextView, additionalTextView;
    private BroadcastReceiver stopReceiver;
    //endregion Instance fields

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_for_background_tests);

        titleTextView = findViewById(R.id.title_text);
        callTypeTextView = findViewById(R.id.call_type_text);
        additionalTextView = findViewById(R.id.additional_text_view);

        int stopType = getIntent().getIntExtra(EXTRA_STOP_TYPE, STOP_TYPE_BY_DEFAULT_TIMEOUT);

        int stopTimeout = DEFAULT_STOP_TIMEOUT;
        switch (stopType) {
            case STOP_TYPE_BY_TIMEOUT:
                // A missing extra gives -1: the first tick leaves -1001, at or below 500, so the
                // activity closes after one second.
                stopTimeout = getIntent().getIntExtra(EXTRA_STOP_TIMEOUT, -1);

                callTypeTextView.setText("Called for timer (" + stopTimeout + ")");
                // Integer division, so a 4500 ms timeout shows 4 sec.
                additionalTextView.setText("Activity will stop after : " + stopTimeout / 1000 + " sec");
                createStopTimer(stopTimeout);

                break;

            case STOP_TYPE_BY_BROADCAST:
                // No stop timer in this mode
                stopReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finish();
                    }
                };
                // Exported so that senders outside this app can deliver the stop broadcast.
                registerReceiver(stopReceiver, new IntentFilter(BROADCAST_ACTION_STOP), RECEIVER_EXPORTED);
                break;

            case STOP_TYPE_BY_DEFAULT_TIMEOUT:
            default:
                // The 30 in these texts matches DEFAULT_STOP_TIMEOUT divided by 1000.
                callTypeTextView.setText("Called for default timer (30)");
                additionalTextView.setText("Activity will stop after : 30 sec");
                createStopTimer(DEFAULT_STOP_TIMEOUT);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        // The receiver exists only in broadcast mode.
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
        super.onDestroy();
    }
    //endregion Lifecycle

    //region Utils
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes later calls no-ops.
            timer = null;
        }
    }

    private void createStopTimer(long newTimeout) {
        cancelTimer();

        // The field is written by each tick on the timer thread and read by the label update on
        // the UI thread.
        timeout = newTimeout;

        timer = new Timer("BlankActivityForBackgroundTimer");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeout = timeout - 1000;
                // Example: 5000 ms drops to 4000, 3000, 2000, 1000 and 0, so the activity closes
                // at the fifth tick; 3500 ms reaches 500 and closes at the third.
                if (timeout <= 500 /*0.5 sec*/) {
                    cancelTimer();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.showToast(getApplicationContext(), "Stop blank activity -> go foraground");

                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            additionalTextView.setText("Activity will stop after : " + timeout / 1000 + " sec");
                        }
                    });
                }
            }
        }, 1000, 1000);
    }
    //endregion Utils
}
