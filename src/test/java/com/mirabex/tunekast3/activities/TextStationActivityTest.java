/*
 * A Robolectric test opens TextStationActivity at a TestStation /text address with a station name.
 * It checks that the title reads "Text " plus the name and that send stays disabled until the
 * email looks complete, then sends. The screen starts finishing at once, and the message and email
 * reach the station as a form-encoded body.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextStationActivityTest {

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        station = new TestStation();
    }

    @After
    public void tearDown() {
        station.stop();
    }

    @Test
    public void validMessageIsSentToTheStationAndTheScreenCloses() {
        TextStationActivity activity = Robolectric.buildActivity(TextStationActivity.class, new Intent()
                .putExtra(TextStationActivity.CONTENT_URL_PARAMETER, station.server.getBase() + "/text")
                .putExtra(TextStationActivity.STATION_NAME_PARAMETER, "Test FM")).setup().get();
        Button send = activity.findViewById(R.id.sms_send);
        assertEquals("Text Test FM", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        ((EditText) activity.findViewById(R.id.sms_text)).setText("Hello");
        ((EditText) activity.findViewById(R.id.email_address)).setText("ann@example");
        assertFalse(send.isEnabled());
        ((EditText) activity.findViewById(R.id.email_address)).setText("ann@example.com");
        assertTrue(send.isEnabled());

        send.performClick();
        // The screen is already finishing straight after the click, before the station has the
        // request, so sending does not wait for the answer.
        assertTrue(activity.isFinishing());
        TestStation.waitFor(() -> !station.server.getReceived().isEmpty());
        // The form body is parsed by prefixing "?" so Uri can read its fields.
        Uri form = Uri.parse("?" + station.server.getReceived().get(0).body);
        assertEquals("/text", station.server.getReceived().get(0).path);
        assertEquals("Hello", form.getQueryParameter("message"));
        assertEquals("ann@example.com", form.getQueryParameter("email"));
    }
}
