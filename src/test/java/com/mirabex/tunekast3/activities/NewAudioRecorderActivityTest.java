/*
 * Drives the voice-message recorder under Robolectric, with the microphone and media player
 * replaced by shadows. A recording is written to a file, playing it back toggles the restart
 * control, and sending passes it to the send screen, which uploads to the local test station.
 * setUp gives the microphone a source that fills each read with a repeating ramp and sleeps 20 ms,
 * and makes every media source report a 1000 ms duration. tearDown clears that static shadow
 * source and stops the station, so no test leaks its setup into the next.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NewAudioRecorderActivityTest {

    private TestStation station;

    @Before
    public void setUp() throws Exception {
        station = new TestStation();
        // The microphone hears a tone, in real time; the player knows the recording as one second.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    // The sample cycles 0, 300, ... 29700 every 100 samples; for example i = 101
                    // gives (101 % 100) * 300 = 300. The largest value, 99 * 300 = 29700, stays
                    // below Short.MAX_VALUE, so the cast never wraps.
                    audioData[offsetInShorts + i] = (short) (i % 100 * 300);
                }
                try {
                    // Sleeping on each read paces the recorder thread much like a real device, so
                    // the file grows over time instead of all at once.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the thread that called read can still see it.
                    Thread.currentThread().interrupt();
                }
                // Returning the full requested count reports the read as a complete success.
                return sizeInShorts;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // The source is static shadow state, so clearing it keeps the next test from reading this
        // test's microphone.
        ShadowAudioRecord.clearSource();
        station.stop();
    }

    /**
     * Returns the drawable resource id the view's image was created from, which lets tests compare
     * icons by id instead of by pixels.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void voiceMessageRecordsPlaysBackAndIsSentUnderTheChosenStation() throws Exception {
        // Registers a station group with one new_audio_recorder item whose upload address is the
        // station's /media/audio path, the path the upload is later looked up under.
        MultistationActivityTest.stationGroup(station, "{\"layout_title\":\"Speak up\","
                + "\"layout_content_type\":\"new_audio_recorder\",\"layout_src_url\":\"${base}/media/audio\"}");
        MainActivity main = MultistationActivityTest.homeOfPicked(0);
        // Clicking the only row starts the recorder, and building it from the captured intent
        // gives it the same extras the app passes.
        shadowOf((ListView) main.findViewById(R.id.main_page_list)).performItemClick(0);
        NewAudioRecorderActivity activity = Robolectric.buildActivity(NewAudioRecorderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ImageView control = activity.findViewById(R.id.audio_record_control_view);
        ImageView restart = activity.findViewById(R.id.audio_record_restart_view);
        ImageView send = activity.findViewById(R.id.audio_record_send_view);
        File recording = new File(activity.getExternalCacheDir(), NewAudioRecorderActivity.RECORD_FILE_NAME);

        // The first click starts recording, and waitFor blocks until microphone data has actually
        // reached the file.
        control.performClick();
        TestStation.waitFor(() -> recording.length() > 0);
        // The second click stops the recording; idling the main looper runs the posted UI updates
        // before the icons are checked.
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks the first two bytes of the finished file, showing that it was written in the
        // expected encoded form, and checks that the send icon became enabled.
        byte[] aac = Files.readAllBytes(recording.toPath());
        assertEquals((byte) 0xFF, aac[0]);
        assertEquals((byte) 0xF1, aac[1]);
        assertEquals(R.drawable.tk8_record_send, image(send));

        // A third click starts playback, during which restart is disabled. Idling 2 s, longer than
        // the 1000 ms duration set in setUp, lets playback end, after which restart is enabled
        // again.
        control.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.tk8_record_restart_disabled, image(restart));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.tk8_record_restart, image(restart));

        // Send opens SendActivity, which is built from the captured intent, filled in and
        // submitted. waitFor then polls until the popup shows an image, meaning a non-zero
        // resource id.
        send.performClick();
        Intent toSend = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), toSend.getComponent().getClassName());
        SendActivity sendActivity = Robolectric.buildActivity(SendActivity.class, toSend).setup().get();
        SendActivityTest.fill(sendActivity, "Ann", "Lee", "ann@example.com", "555 1234");
        sendActivity.findViewById(R.id.send_button).performClick();
        TestStation.waitFor(() -> SendActivityTest.popupImage(sendActivity) != 0);

        assertEquals(R.drawable.tk8_recorder_success_send_background, SendActivityTest.popupImage(sendActivity));
        // Prefixing "?" lets Uri.parse read the raw query as a query string. The generated
        // filename must be group id, station id, the /media/audio path, a hex name and .m4a.
        StationServer.Request details = SendActivityTest.received(station, "/media/audio");
        String key = Uri.parse("?" + details.query).getQueryParameter("filename");
        assertTrue(key, key.matches("stgrp-sample-group/st-rock/media/audio/[0-9a-f]+\\.m4a"));
        assertEquals("Ann", Uri.parse("?" + details.query).getQueryParameter("fname"));
    }

    @Test
    public void microphoneFailureEndsTheRecordingByItself() {
        AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // After five good reads every read returns ERROR_INVALID_OPERATION, and the
                // activity is expected to stop recording on its own, with no second click.
                return reads.incrementAndGet() > 5 ? AudioRecord.ERROR_INVALID_OPERATION : sizeInShorts;
            }
        });
        NewAudioRecorderActivity activity = Robolectric.setupActivity(NewAudioRecorderActivity.class);
        ImageView send = activity.findViewById(R.id.audio_record_send_view);
        // Before anything is recorded, the send icon is disabled.
        assertEquals(R.drawable.tk8_record_send_disabled, image(send));

        activity.findViewById(R.id.audio_record_control_view).performClick();
        TestStation.waitFor(() -> image(send) == R.drawable.tk8_record_send);
        assertEquals(R.drawable.tk8_record_restart, image(activity.findViewById(R.id.audio_record_restart_view)));
    }

    @Test
    public void closingTheScreenStopsTheRecording() throws Exception {
        NewAudioRecorderActivity activity = Robolectric.setupActivity(NewAudioRecorderActivity.class);
        File recording = new File(activity.getExternalCacheDir(), NewAudioRecorderActivity.RECORD_FILE_NAME);
        activity.findViewById(R.id.audio_record_control_view).performClick();
        TestStation.waitFor(() -> recording.length() > 0);

        // Closing mid-recording must stop the writes: the length is sampled, then after 300 ms,
        // time for about 15 of the 20 ms reads, it must be unchanged.
        activity.findViewById(R.id.recorder_header_close_button).performClick();
        long length = recording.length();
        Thread.sleep(300);
        assertEquals(length, recording.length());
    }
}
