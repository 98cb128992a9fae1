/*
 * Robolectric tests for now-playing data reaching the media session and the notification, with a
 * TestStation server standing in for the station. A custom shadow records each setMetadata call
 * into a static field that the tests read. The tests cover several cases: a started stream
 * publishing its title and artist, a restarted poller that drops an earlier poll interval, a late
 * answer after stop being ignored, and artwork for a replaced session not being published.
 * Background fetches run on their own threads, so the tests idle the main looper, poll with
 * waitFor, and join the named threads before asserting.
 */
package com.mirabex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.media.MediaMetadata;
import android.media.session.MediaSession;

import com.mirabex.media.utils.MediaSessionMetadataHelper;
import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.parsers.StationProfileParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import roboguice.RoboGuice;

/**
 * The config swaps in the PublishedSession shadow for every MediaSession made during these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaPlayerServiceTest.PublishedSession.class)
public class MediaPlayerServiceTest {

    /** Keeps what the app publishes in its media session (Robolectric's session drops it). */
    @Implements(MediaSession.class)
    public static class PublishedSession extends ShadowMediaSession {
        /**
         * The field is static so that every session shares it, and volatile because fetch threads
         * write it while the test thread reads it. Tests that assert null reset it first.
         */
        static volatile MediaMetadata metadata;

        @Implementation
        protected void setMetadata(MediaMetadata data) {
            metadata = data;
        }
    }

    private TestStation station;
    private AudioServiceController audio;

    @Before
    public void setUp() throws Exception {
        // One item whose line2 and line3 the first test expects as title and artist.
        station = new TestStation()
                .write("now.json", "{\"items\":[{\"line2\":\"Blue Morning\",\"line3\":\"The Band\"}]}");
        // The ${base} placeholder is replaced with the local server's address, so both URLs point
        // at the test station.
        String profile = ("{\"stream_url\":\"${base}/stream\",\"get_curr_url\":\"${base}/now.json\"}").replace("${base}", station.server.getBase());
        // The stream URL is registered with the shadow player, with a duration of 600000 ms and no
        // preparation delay, so playing it can proceed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.server.getBase() + "/stream"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        StationProfile stationProfile = new StationProfileParser().parse(profile);
        // The profile goes into the same injector's DataManager that the controller fetched on the
        // next line reads from.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DataManager.class).setStationProfile(stationProfile);
        audio = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AudioServiceController.class);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    @Test
    public void nowPlayingOfTheStationReachesTheMediaSessionWhileTheRadioPlays() {
        audio.playRadio();
        // Runs the tasks that playRadio posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isRadioPlaying());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records a started service, so the service is built and started by hand
        // from the recorded intent.
        Robolectric.buildService(MediaPlayerService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The now-playing fetch runs off the main thread, so the test polls until the title shows
        // up.
        TestStation.waitFor(() -> PublishedSession.metadata != null
                && "Blue Morning".equals(PublishedSession.metadata.getString(MediaMetadata.METADATA_KEY_TITLE)));
        assertEquals("The Band", PublishedSession.metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        // The notification title joins the title and the artist with " - ".
        TestStation.waitFor(() -> "Blue Morning - The Band".equals(notificationTitle()));

        audio.stopAnyAudio();
        assertFalse(audio.isPlaying());
        // Stopping the audio must also record a stop of MediaPlayerService.
        assertEquals(MediaPlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    private static String notificationTitle() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Returns the first shown notification's title, or null when none is shown.
        return shown.isEmpty() ? null : shown.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    private long polls() {
        // Counts every request the server received for the now-playing path.
        return station.server.getReceived().stream().filter(request -> request.path.equals("/now.json")).count();
    }

    /**
     * The first start sets a 1 s poll, then the manager is stopped and restarted without a poll
     * interval. One poll comes after 1 s. None follows in the next 2 s, which shows the 1 s
     * interval did not carry over. A second poll arrives within 8 s more.
     */
    @Test
    public void aRestartWithoutAPollIntervalPollsAtTheDefaultIntervalAgain() throws Exception {
        String url = station.server.getBase() + "/now.json";
        SimpleCurrentPlayingManager manager = new SimpleCurrentPlayingManager(Robolectric.buildService(MediaPlayerService.class).create().get());
        manager.start("{\"get_curr_url\":\"" + url + "\",\"get_curr_poll\":1}");
        manager.stop();
        manager.start("{\"get_curr_url\":\"" + url + "\"}");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestStation.waitFor(() -> polls() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Gives a fetch thread that the idled timer may have started time to reach the server
        // before requests are counted.
        Thread.sleep(300);
        assertEquals(1, polls());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        TestStation.waitFor(() -> polls() == 2);
        manager.stop();
    }

    /**
     * The server handler blocks until the latch is released or 10 s pass, then answers 200 with
     * the body. A timeout still answers.
     */
    private static StationServer.Response answerAfter(CountDownLatch latch, byte[] body) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return new StationServer.Response(200, body);
    }

    /**
     * Joins each live thread with this name for up to 10 s. When no such thread exists it returns
     * at once.
     */
    private static void awaitThreads(String name) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }

    @Test
    public void nowPlayingThatAnswersAfterStopIsNotShown() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        station.server.setHandler("/now.json", request -> answerAfter(answer, "{\"items\":[{\"line2\":\"Old Song\"}]}".getBytes()));
        SimpleCurrentPlayingManager manager = new SimpleCurrentPlayingManager(Robolectric.buildService(MediaPlayerService.class).create().get());
        // Cleared because an earlier test may have left metadata in the shared static field.
        PublishedSession.metadata = null;
        manager.start("{\"get_curr_url\":\"" + station.server.getBase() + "/now.json\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestStation.waitFor(() -> polls() == 1);
        // The stop happens while the server is still holding back the first answer.
        manager.stop();
        answer.countDown();
        // Waits for the fetch thread to finish, so anything it would publish has been handed off
        // before the assertion.
        awaitThreads("simple-metadata-fetch");
        // Runs any work the fetch thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PublishedSession.metadata);
    }

    @Test
    public void artworkThatArrivesAfterTheSessionWasMadeAgainIsNotPublished() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // The image is read from a path relative to the test's working directory.
        byte[] png = Files.readAllBytes(Paths.get("stubs/station/cover.png"));
        station.server.setHandler("/art.png", request -> answerAfter(answer, png));
        MediaSessionMetadataHelper helper = new MediaSessionMetadataHelper();
        helper.init(RuntimeEnvironment.getApplication());
        helper.updateMetadataImage(station.server.getBase() + "/art.png", null, "test");
        // The artwork download has reached the server and is now blocked on the latch.
        TestStation.waitFor(() -> !station.server.getReceived().isEmpty());
        // Initialising again while the download is pending leaves that download belonging to the
        // previous session.
        helper.init(RuntimeEnvironment.getApplication());
        // Cleared after the re-init, so only metadata set from this point on counts.
        PublishedSession.metadata = null;
        answer.countDown();
        awaitThreads("metadata-artwork-download");
        assertNull(PublishedSession.metadata);
    }
}
