package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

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

    private EpisodeActivity open(DownloadItem item) {
        Intent intent = new Intent().putExtra("DownloadItem", new DownloadItemParser().serialize(item, null).toString());
        return Robolectric.buildActivity(EpisodeActivity.class, intent).setup().get();
    }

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
        TestStation.waitFor(() -> lists(next.getAdapter(), "Tuesday"));

        assertTrue(audio.isEpisodePlaying());
        assertEquals(station.url("audio/Monday.wav"), audio.getCurrentEpisode().getId());

        activity.findViewById(R.id.episode_playlist_show).performClick();
        TestStation.waitFor(() -> lists(next.getAdapter(), "Tuesday", "Wednesday"));
    }

    @Test
    public void theNextButtonPlaysTheFollowingEpisodeOfThePodcast() {
        EpisodeActivity activity = open(station.item("Monday"));
        TestStation.waitFor(() -> lists(((ListView) activity.findViewById(R.id.episode_playlist_overlay_list)).getAdapter(), "Tuesday"));

        activity.findViewById(R.id.podcast_player_next).performClick();
        TestStation.waitFor(() -> audio.isEpisodePlaying());
        assertEquals(station.url("audio/Tuesday.wav"), audio.getCurrentEpisode().getId());
    }

    @Test
    public void theDownloadOfTheEpisodeShowsItsProgressAndEnd() {
        EpisodeActivity activity = open(station.item("Monday"));
        Button download = activity.findViewById(R.id.podcast_player_download);
        download.performClick();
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
}
