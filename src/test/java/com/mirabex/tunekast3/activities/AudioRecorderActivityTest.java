/*
 * Tests the recording screen: recording with the record button, playing the recording back, and
 * uploading it after a sender-details form, plus releasing the recorder when the screen closes
 * during a recording. setUp creates a TestStation and routes plain HTTP through a JVM proxy aimed
 * at its server. It also makes every media source one second long and installs a profile whose
 * display name appears in the success message. tearDown clears the proxy properties before
 * stopping the server, so later tests do not send their HTTP to a closed port.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.StationProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        station = new TestStation();
        // The screen's upload address is fixed (plain HTTP, port 80): the JVM's proxy setting
        // hands its requests to the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(station.server.getBase()).getPort()));
        // MediaInfo(1000, 0) makes playback last 1000 ms, which the two-second idle below
        // outlasts.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StationProfile profile = new StationProfile();
        profile.setDisplayStationName("Test FM");
        // The success dialog's text is formatted with this display name.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DataManager.class).setStationProfile(profile);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        station.stop();
    }

    @Test
    public void recordsPlaysBackAndUploadsWithTheSendersDetails() throws Exception {
        AudioRecorderActivity activity = Robolectric.setupActivity(AudioRecorderActivity.class);
        ImageView record = activity.findViewById(R.id.recording_record_button);
        ImageView play = activity.findViewById(R.id.recording_play_button);
        // Nothing has been recorded yet, so play starts disabled.
        assertFalse(play.isEnabled());

        // The first click starts recording and the second stops it.
        record.performClick();
        // What the device's recorder writes.
        Files.write(new File(activity.getExternalCacheDir(), AudioRecorderActivity.RECORD_FILE_NAME).toPath(),
                new byte[]{(byte) 0xFF, (byte) 0xF1, 1, 2});
        // The file written before this click is what the screen finds under its external cache
        // directory; stopping with that file present enables play.
        record.performClick();
        assertTrue(play.isEnabled());

        play.performClick();
        // Idling runs the player's posted start, which swaps the button to the stop drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.record_stop_selector, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Two seconds pass the one-second length, so completion swaps the button back to the play
        // drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.record_play_selector, shadowOf(play.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.recording_upload_button).performClick();
        View form = activity.findViewById(R.id.user_info_dialog);
        assertEquals(View.VISIBLE, form.getVisibility());
        ((EditText) activity.findViewById(R.id.user_info_first_name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.user_info_last_name)).setText("Lee");
        ((EditText) activity.findViewById(R.id.user_info_email)).setText("ann@example");
        ((EditText) activity.findViewById(R.id.user_info_phone)).setText("555");
        // "ann@example" is rejected, so the form stays visible and nothing is sent.
        activity.findViewById(R.id.user_info_confirm).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());

        ((EditText) activity.findViewById(R.id.user_info_email)).setText("ann@example.com");
        activity.findViewById(R.id.user_info_confirm).performClick();
        // The upload runs off the main thread, so the test polls until the result dialog appears.
        TestStation.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(activity.getString(R.string.audio_recorder_result_success, "Test FM"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The upload is the first request this server received, because TestStation's constructor
        // sends none.
        StationServer.Request upload = station.server.getReceived().get(0);
        assertEquals("/ws/setAudioMessageMaster.php", upload.path);
        assertEquals("radioadmin.example", upload.headers.get("Host").get(0));
        assertTrue(upload.body.contains("ann@example.com"));
    }

    @Test
    public void closingTheScreenWhileRecordingReleasesTheRecorder() {
        ActivityController<AudioRecorderActivity> controller = Robolectric.buildActivity(AudioRecorderActivity.class).setup();
        AudioRecorderActivity activity = controller.get();
        activity.findViewById(R.id.recording_record_button).performClick();
        // Reads the private mediaRecorder field after recording starts, so its state can be
        // checked once the screen closes.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");

        activity.findViewById(R.id.recorder_header_close_button).performClick();
        // The recorder must be released by the time the close click and the pause have both run.
        controller.pause();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
