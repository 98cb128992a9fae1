package com.mirabex.tunekast3.activities;

import android.app.Activity;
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
    //endregion Instance fields

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_for_background_tests);

        titleTextView = (TextView) findViewById(R.id.title_text);
        callTypeTextView = (TextView) findViewById(R.id.call_type_text);
        additionalTextView = (TextView) findViewById(R.id.additional_text_view);

        int stopType = getIntent().getIntExtra(EXTRA_STOP_TYPE, STOP_TYPE_BY_DEFAULT_TIMEOUT);

        int stopTimeout = DEFAULT_STOP_TIMEOUT;
        switch (stopType) {
            case STOP_TYPE_BY_TIMEOUT:
                stopTimeout = getIntent().getIntExtra(EXTRA_STOP_TIMEOUT, -1);

                callTypeTextView.setText("Called for timer (" + DEFAULT_STOP_TIMEOUT + ")");
                additionalTextView.setText("Activity will stop after : " + DEFAULT_STOP_TIMEOUT + " sec");
                createStopTimer(stopTimeout);

                break;

            case STOP_TYPE_BY_BROADCAST:
                // No stop timer in this mode
                break;

            case STOP_TYPE_BY_DEFAULT_TIMEOUT:
            default:
                callTypeTextView.setText("Called for default timer (30)");
                additionalTextView.setText("Activity will stop after : 30 sec");
                createStopTimer(DEFAULT_STOP_TIMEOUT);

                break;
        }
    }
    //endregion Lifecycle

    //region Utils
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void createStopTimer(long newTimeout) {
        cancelTimer();

        timeout = newTimeout;

        timer = new Timer("BlankActivityForBackgroundTimer");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeout = timeout - 1000;
                if (timeout <= 500 /*0.5 sec*/) {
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
