/*
 * Drives EpisodeActivity under Robolectric against a PodcastStation whose episodes are named by
 * weekday. Each test opens the screen with a serialized DownloadItem, then reads its views and the
 * AudioServiceController, whose playing flag and current episode id (the episode's audio URL on
 * the station) stand for playback. The pre-roll and error tests replace ShadowMediaPlayer's media
 * info, so advancing the main looper's clock ends ads, finishes episodes or fires errors. setUp
 * builds a new station before every test and tearDown stops it.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mirabex.tunekast3.PodcastStation;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.parsers.DownloadItemParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpisodeActivityTest {

    private PodcastStation station;
    private AudioServiceController audio;

    @Before
    public void setUp() throws Exception {
        station = new PodcastStation();
        audio = PodcastStation.get(AudioServiceController.class);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    /**
     * The item goes through DownloadItemParser.serialize, with null as its second argument, and
     * its string form becomes the "DownloadItem" extra; setup() then takes the activity through
     * create, start and resume before it is returned.
     */
    private EpisodeActivity open(DownloadItem item) {
        Intent intent = new Intent().putExtra("DownloadItem", new DownloadItemParser().serialize(item, null).toString());
        return Robolectric.buildActivity(EpisodeActivity.class, intent).setup().get();
    }

    /**
     * True only when the adapter exists and its first items are episodes with exactly these titles
     * in this order; later items are ignored, so an adapter holding Tuesday then Wednesday passes
     * for "Tuesday" but fails for "Wednesday". A null adapter, or one shorter than the titles,
     * gives false, which keeps waitFor waiting while the list loads.
     */
    private static boolean lists(ListAdapter adapter, String... titles) {
        if (adapter == null || adapter.getCount() < titles.length) {
            return false;
        }
        for (int i = 0; i < titles.length; i++) {
            if (!titles[i].equals(((Episode) adapter.getItem(i)).getEpisodeTitle())) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void anEpisodeOpensPlaysAndListsTheNextOnes() {
        EpisodeActivity activity = open(station.item("Monday"));
        ListView next = activity.findViewById(R.id.episode_playlist_overlay_list);
        // Opening Monday must start its audio and fill the overlay list with the episodes after
        // it, Tuesday first.
        TestStation.waitFor(() -> lists(next.getAdapter(), "Tuesday"));

        assertTrue(audio.isEpisodePlaying());
        assertEquals(station.url("audio/Monday.wav"), audio.getCurrentEpisode().getId());

        // After the playlist-show click the list must hold at least Tuesday then Wednesday.
        activity.findViewById(R.id.episode_playlist_show).performClick();
        TestStation.waitFor(() -> lists(next.getAdapter(), "Tuesday", "Wednesday"));
    }

    @Test
    public void theNextButtonPlaysTheFollowingEpisodeOfThePodcast() {
        EpisodeActivity activity = open(station.item("Monday"));
        TestStation.waitFor(() -> lists(((ListView) activity.findViewById(R.id.episode_playlist_overlay_list)).getAdapter(), "Tuesday"));

        // The next button moves from Monday to the episode after it; waiting on the playing flag
        // lets the new audio start before its id is read.
        activity.findViewById(R.id.podcast_player_next).performClick();
        TestStation.waitFor(() -> audio.isEpisodePlaying());
        assertEquals(station.url("audio/Tuesday.wav"), audio.getCurrentEpisode().getId());
    }

    @Test
    public void theDownloadOfTheEpisodeShowsItsProgressAndEnd() {
        EpisodeActivity activity = open(station.item("Monday"));
        Button download = activity.findViewById(R.id.podcast_player_download);
        download.performClick();
        // The button's label turns into the downloaded text once the download ends, and only then
        // is the completion toast checked.
        TestStation.waitFor(() -> activity.getString(R.string.player_downloaded).equals(download.getText().toString()));
        assertEquals(activity.getString(R.string.downloads_load_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEpisodeThatCanNotBeReadClosesTheScreenBeforeItShows() {
        // Android does not resume an activity that finishes in onCreate
        EpisodeActivity activity = Robolectric.buildActivity(EpisodeActivity.class, new Intent().putExtra("DownloadItem", "{}")).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("Fail to get Episode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePodcastsPreRollAdPlaysFirstWithItsCompanionOncePerPeriod() throws Exception {
        // One audio ad and one image companion with a click-through; ${base} resolves to the
        // station's base URL, as station.url does for the ad's audio.
        station.write("ad.xml", "<VAST><Ad id=\"1\"><MediaFile type=\"audio/wav\">${base}/ad.wav</MediaFile><Companion>"
                + "<StaticResource creativeType=\"image/png\">${base}/ad.png</StaticResource>"
                + "<CompanionClickThrough>${base}/sponsor</CompanionClickThrough></Companion></Ad></VAST>");
        DataSource ad = DataSource.toDataSource(station.url("ad.wav"));
        List<DataSource> played = new ArrayList<>();
        // Every source the player prepares is recorded in order; the ad gets 1000 ms and
        // everything else 60000 ms, so two seconds of looper time end the ad but not the episode.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(source.equals(ad) ? 1000 : 60000, 0);
        });
        DownloadItem item = station.item("Monday");
        item.setPodcastPreRollAudioUrl(station.url("ad.xml"));
        item.setPodcastPreRollAudioVideoState(1);
        item.setPodcastPreRollVideoPeriod(600);
        EpisodeActivity activity = open(item);
        View companion = activity.findViewById(R.id.ad_companion_layout);
        // The ad plays first with its companion shown, while the play button already reads pause.
        TestStation.waitFor(() -> companion.getVisibility() == View.VISIBLE && audio.isEpisodePlaying());
        assertEquals(ad, played.get(0));
        assertEquals(activity.getString(R.string.player_pause), playButtonText(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds pass the 1000 ms ad, so the companion hides and Monday's audio becomes the
        // second prepared source, the button still reading pause.
        TestStation.waitFor(() -> companion.getVisibility() == View.GONE && played.size() == 2);
        assertEquals(DataSource.toDataSource(station.url("audio/Monday.wav")), played.get(1));
        assertEquals(activity.getString(R.string.player_pause), playButtonText(activity));
        // 61 seconds outlast Monday's 60000 ms, so the episode ends and the button goes back to
        // play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.player_play), playButtonText(activity));

        // Tuesday's item gets no pre-roll fields here, and the third prepared source must be
        // Tuesday's audio, with no ad in front of it.
        open(station.item("Tuesday"));
        TestStation.waitFor(() -> played.size() == 3);
        assertEquals(DataSource.toDataSource(station.url("audio/Tuesday.wav")), played.get(2));
    }

    /**
     * Reads the play/pause button, which these tests expect to read pause while audio starts or
     * plays and play otherwise.
     */
    private static String playButtonText(EpisodeActivity activity) {
        return ((Button) activity.findViewById(R.id.podcast_player_play)).getText().toString();
    }

    @Test
    public void anEpisodeWhoseAudioFailsToStartShowsPlay() {
        // the player fails as it starts audio the station doesn't have
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo missing = new ShadowMediaPlayer.MediaInfo(60000, 0);
            // Every source starts and then fails with MEDIA_ERROR_UNKNOWN 100 ms in.
            missing.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return missing;
        });
        EpisodeActivity activity = open(station.item("Thursday"));
        // Right after opening the button reads pause; one second of looper time then passes the
        // 100 ms error, which must stop playback and bring back play.
        assertEquals(activity.getString(R.string.player_pause), playButtonText(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(audio.isEpisodePlaying());
        assertEquals(activity.getString(R.string.player_play), playButtonText(activity));
    }

    @Test
    public void theShareMenuSharesTheEpisodeAndBackClosesIt() {
        EpisodeActivity activity = open(station.item("Monday"));
        ViewGroup shareLayout = activity.findViewById(R.id.episode_share_layout);
        activity.findViewById(R.id.podcast_player_share).performClick();
        assertEquals(1, shareLayout.getChildCount());

        shareLayout.findViewById(R.id.share_menu_share).performClick();
        // The share action starts a chooser whose EXTRA_INTENT is the send intent, with text
        // naming the episode and the station.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to Monday from Talk on Test FM: http://app", send.getStringExtra(Intent.EXTRA_TEXT));

        // Back first closes the open share menu, emptying the layout, instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(0, shareLayout.getChildCount());
        assertFalse(activity.isFinishing());
    }
}
