/*
 * Checks the three ways the background-test screen stops: a default 30-second timer, a timer whose
 * length comes from an intent extra, and a stop broadcast. start only creates the activity,
 * without starting or resuming it, and text reads a TextView's current text. The timer test sleeps
 * in real time and then idles the main looper, so the timeout is measured on the wall clock rather
 * than on the looper's scheduler.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlankActivityForBackgroundTestsTest {

    private static BlankActivityForBackgroundTests start(Intent intent) {
        return Robolectric.buildActivity(BlankActivityForBackgroundTests.class, intent).create().get();
    }

    private static String text(BlankActivityForBackgroundTests activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultTypeShowsThirtySeconds() {
        BlankActivityForBackgroundTests activity = start(new Intent());
        // With no stop-type extra the screen uses the default timer and shows 30 seconds.
        assertEquals("Called for default timer (30)", text(activity, R.id.call_type_text));
        assertEquals("Activity will stop after : 30 sec", text(activity, R.id.additional_text_view));
    }

    @Test
    public void timerTypeShowsItsTimeoutAndFinishesWhenItIsUp() throws Exception {
        Intent intent = new Intent()
                .putExtra(BlankActivityForBackgroundTests.EXTRA_STOP_TYPE, BlankActivityForBackgroundTests.STOP_TYPE_BY_TIMEOUT)
                .putExtra(BlankActivityForBackgroundTests.EXTRA_STOP_TIMEOUT, 2000);
        BlankActivityForBackgroundTests activity = start(intent);
        assertEquals("Called for timer (2000)", text(activity, R.id.call_type_text));
        assertEquals("Activity will stop after : 2 sec", text(activity, R.id.additional_text_view));

        // 2500 ms of real time clears the 2000 ms timeout, and idling then runs the finish that
        // was posted.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Another 1200 ms and an idle leave exactly one toast shown.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void broadcastTypeFinishesOnTheStopBroadcast() {
        BlankActivityForBackgroundTests activity = start(new Intent()
                .putExtra(BlankActivityForBackgroundTests.EXTRA_STOP_TYPE, BlankActivityForBackgroundTests.STOP_TYPE_BY_BROADCAST));
        assertFalse(activity.isFinishing());
        // The broadcast goes through the application context, and the idle delivers it to the
        // screen's receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BlankActivityForBackgroundTests.BROADCAST_ACTION_STOP));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
