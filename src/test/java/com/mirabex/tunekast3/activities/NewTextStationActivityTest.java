/*
 * Submits text messages through the text-station screen to the local test station and checks the
 * result popup. send() fills the five fields, clicks send and waits until the popup is visible, so
 * each test starts after the upload has finished. popupImage tells success from failure by the
 * resource id of the popup background. An accepted message closes the screen on OK; a refused
 * 501-character message leaves the screen open and hides the popup.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewTextStationActivityTest {

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        station = new TestStation();
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private NewTextStationActivity send(String message) {
        // The content URL extra points the screen at the station's /text path, the only setting
        // these tests need.
        NewTextStationActivity activity = Robolectric.buildActivity(NewTextStationActivity.class, new Intent()
                .putExtra(NewTextStationActivity.CONTENT_URL_PARAMETER, station.server.getBase() + "/text"))
                .setup().get();
        ((EditText) activity.findViewById(R.id.text_station_name_et)).setText("Ann");
        ((EditText) activity.findViewById(R.id.text_station_lname_et)).setText("Lee");
        ((EditText) activity.findViewById(R.id.text_station_email_et)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.text_station_phone_et)).setText("555");
        ((EditText) activity.findViewById(R.id.text_station_message_et)).setText(message);
        activity.findViewById(R.id.text_station_send_button).performClick();
        View popup = activity.findViewById(R.id.permissions);
        // Waiting on visibility instead of sleeping works for both outcomes, because success and
        // failure show the same popup view.
        TestStation.waitFor(() -> popup.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static int popupImage(NewTextStationActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.permission_background)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void textMessageReachesTheStationAndShowsTheSuccessPopup() {
        NewTextStationActivity activity = send("Play my song");

        assertEquals(R.drawable.tk8_permission_text_message_send, popupImage(activity));
        // The form body is the first request received; prefixing "?" lets Uri.parse split and
        // URL-decode each field.
        Uri form = Uri.parse("?" + station.server.getReceived().get(0).body);
        assertEquals("Play my song", form.getQueryParameter("message"));
        assertEquals("ann@example.com", form.getQueryParameter("email"));
        assertEquals("Lee", form.getQueryParameter("lname"));
        // On success, OK finishes the activity.
        activity.findViewById(R.id.permission_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedTextMessageShowsTheFailurePopupAndStays() {
        // The station takes up to 500 characters; the counter does not stop longer input.
        NewTextStationActivity activity = send(new String(new char[501]).replace('\0', 'a'));

        assertEquals(R.drawable.tk8_recorder_failed_send_background, popupImage(activity));
        activity.findViewById(R.id.permission_ok).performClick();
        assertFalse(activity.isFinishing());
        // On failure, OK only hides the popup and leaves the filled form in place.
        assertEquals(View.GONE, activity.findViewById(R.id.permissions).getVisibility());
    }
}
