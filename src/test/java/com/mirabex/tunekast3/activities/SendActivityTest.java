/*
 * Robolectric tests for SendActivity posting a picked photo or a voice recording to a TestStation
 * address, together with the form's name, last name, email and phone. setUp writes a small photo
 * file into the station folder, and media() builds the image intent from its URI and an upload
 * path on the station. fill() types into the four fields. popupImage() reports which background
 * the result popup shows, or 0 while it is hidden, and that is how the tests wait for and tell
 * apart success, error and recording-failure outcomes. The station's received list shows what was
 * sent.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    private TestStation station;
    private File photo;

    @Before
    public void setUp() throws Exception {
        station = new TestStation();
        photo = new File(station.folder, "photo.jpg");
        // Five bytes are written so the picked URI can be opened and read. The tests check where
        // the upload goes, not what it holds.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private SendActivity open(Intent intent) {
        return Robolectric.buildActivity(SendActivity.class, intent).setup().get();
    }

    private Intent media(Uri uri, String uploadPath) {
        // Station id 7 reappears in the uploaded filename as st-7. The upload address is the
        // station base plus uploadPath, so a path that was never written gives a failed upload.
        return new Intent().putExtra("STATION_ID", "7").putExtra("MEDIA_URI", uri.toString())
                .putExtra("MEDiA_TYPE", MediaActivity.TYPE_IMAGE)
                .putExtra("IMAGE_UPLOAD_URL", station.server.getBase() + uploadPath);
    }

    /**
     * Each setText lets the screen re-check the form, which is why the send button's drawable
     * changes right after a call.
     */
    static void fill(SendActivity activity, String name, String lastName, String email, String phone) {
        ((EditText) activity.findViewById(R.id.send_name_et)).setText(name);
        ((EditText) activity.findViewById(R.id.send_lname_et)).setText(lastName);
        ((EditText) activity.findViewById(R.id.send_email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.send_phone_et)).setText(phone);
    }

    /** What the station received at path. */
    static StationServer.Request received(TestStation station, String path) {
        // findFirst().get() throws NoSuchElementException when nothing reached that path.
        return station.server.getReceived().stream().filter(request -> request.path.equals(path)).findFirst().get();
    }

    static int popupImage(SendActivity activity) {
        View popup = activity.findViewById(R.id.permissions);
        // A hidden popup reads as 0, so waitFor(popupImage != 0) stops once any result popup is
        // shown.
        if (popup.getVisibility() != View.VISIBLE) {
            return 0;
        }
        // Otherwise the result is the resource id the background drawable was created from, for
        // example R.drawable.media_success_message after a good upload.
        return shadowOf(((ImageView) popup.findViewById(R.id.permission_background)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoGoesToTheStationWithTheFormsDetails() {
        SendActivity activity = open(media(Uri.fromFile(photo), "/media/image"));
        // The padded " Ann " is expected back as "Ann" in the query, so the name is trimmed before
        // sending.
        fill(activity, " Ann ", "Lee", "ann@example.com", "555.123.4567");
        activity.findViewById(R.id.send_button).performClick();
        TestStation.waitFor(() -> popupImage(activity) != 0);

        assertEquals(R.drawable.media_success_message, popupImage(activity));
        StationServer.Request details = station.server.getReceived().get(0);
        assertEquals("/media/image", details.path);
        // Prefixing "?" lets Uri parse the raw query string into named parameters.
        Uri query = Uri.parse("?" + details.query);
        assertEquals("Ann", query.getQueryParameter("fname"));
        assertEquals("Lee", query.getQueryParameter("lname"));
        assertEquals("ann@example.com", query.getQueryParameter("email"));
        assertEquals("555.123.4567", query.getQueryParameter("phone"));
        // The filename must look like stgrp-…/st-7/images/<hex digits>.jpg. The assertion's
        // message is the actual filename, shown on failure.
        assertTrue(query.getQueryParameter("filename"), query.getQueryParameter("filename").matches("stgrp-.*/st-7/images/[0-9a-f]+\\.jpg"));

        // The next visit starts with the details sent.
        SendActivity next = open(media(Uri.fromFile(photo), "/media/image"));
        assertEquals("Ann", ((EditText) next.findViewById(R.id.send_name_et)).getText().toString());
        assertEquals("555.123.4567", ((EditText) next.findViewById(R.id.send_phone_et)).getText().toString());
    }

    @Test
    public void emptyNameOrBadEmailKeepsSendDisabled() {
        SendActivity activity = open(media(Uri.fromFile(photo), "/media/image"));
        ImageView send = activity.findViewById(R.id.send_button);
        fill(activity, "Ann", "Lee", "ann@example.com", "555");
        // The send button reports validity through its drawable: the enabled image for a complete
        // form, the disabled one otherwise.
        assertEquals(R.drawable.tk8_record_send_button, shadowOf(send.getDrawable()).getCreatedFromResId());

        fill(activity, "  ", "Lee", "ann@example.com", "555");
        assertEquals(R.drawable.tk8_record_send_button_disabled, shadowOf(send.getDrawable()).getCreatedFromResId());
        // Clicks on the disabled button must lead nowhere: after the looper idles, no popup is
        // shown and the station has received nothing.
        send.performClick();
        fill(activity, "Ann", "Lee", "ann.example.com", "555");
        assertEquals(R.drawable.tk8_record_send_button_disabled, shadowOf(send.getDrawable()).getCreatedFromResId());
        send.performClick();

        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, popupImage(activity));
        assertTrue(station.server.getReceived().isEmpty());
    }

    @Test
    public void failedUploadsShowTheErrorPopup() {
        // The station does not answer at the upload address.
        SendActivity refused = open(media(Uri.fromFile(photo), "/missing"));
        fill(refused, "Ann", "Lee", "ann@example.com", "555");
        refused.findViewById(R.id.send_button).performClick();
        TestStation.waitFor(() -> popupImage(refused) != 0);
        // This request to /missing is the only one the station sees in this test, as the counts of
        // 1 below confirm.
        assertEquals(R.drawable.media_error_message, popupImage(refused));

        // The picked file can't be read: nothing reaches the station.
        SendActivity unreadable = open(media(Uri.fromFile(new File(station.folder, "gone.jpg")), "/media/image"));
        fill(unreadable, "Ann", "Lee", "ann@example.com", "555");
        unreadable.findViewById(R.id.send_button).performClick();
        TestStation.waitFor(() -> popupImage(unreadable) != 0);
        assertEquals(R.drawable.media_error_message, popupImage(unreadable));
        // Reading gone.jpg fails before any request is made, so the count stays at the single
        // /missing request.
        assertEquals(1, station.server.getReceived().size());

        // A voice message whose recording is missing: the caller is only sent back.
        SendActivity voice = open(new Intent().putExtra("STATION_ID", "7")
                .putExtra("PATH_WAVE", new File(station.folder, "none.aac").getPath())
                .putExtra("UPLOAD_URL", station.server.getBase() + "/media/audio"));
        // The voice screen is opened with PATH_WAVE and UPLOAD_URL instead of the media extras,
        // pointing at none.aac, which does not exist.
        fill(voice, "Ann", "Lee", "ann@example.com", "555");
        voice.findViewById(R.id.send_button).performClick();
        TestStation.waitFor(() -> popupImage(voice) != 0);
        assertEquals(R.drawable.tk8_recorder_failed_send_background, popupImage(voice));
        voice.findViewById(R.id.permission_ok).performClick();
        // Pressing the popup's OK sets the result code JUST_RETURN, and the station still holds
        // only the earlier /missing request.
        assertEquals(SendActivity.JUST_RETURN, shadowOf(voice).getResultCode());
        assertEquals(1, station.server.getReceived().size());
    }
}
