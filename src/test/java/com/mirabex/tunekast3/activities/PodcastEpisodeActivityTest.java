/*
 * Opens a podcast's episode list served by a PodcastStation and checks paging, opening an episode
 * and searching. setUp starts the station and builds the activity with the video flag off, a
 * description and the podcast JSON URL, then keeps the list view for later checks. titles() joins
 * the adapter's episode titles so a whole list can be compared as one string. Pages load in the
 * background, so every check waits first with waitFor.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.tunekast3.PodcastStation;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.parsers.DownloadItemParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastEpisodeActivityTest {

    private PodcastStation station;
    private PodcastEpisodeActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        station = new PodcastStation();
        Intent intent = new Intent()
                .putExtra("isVideo", false)
                .putExtra("EXTRA_PODCAST_DESCRIPTION", "Morning talk")
                .putExtra("SHARED_NEXT_SCREEN_URL", station.url("podcast.json"));
        activity = Robolectric.buildActivity(PodcastEpisodeActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.podcast_episode_listview);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    /**
     * Joins the titles with single spaces, and trim drops the trailing one, for example "Monday
     * Tuesday".
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((Episode) list.getAdapter().getItem(i)).getEpisodeTitle()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void aPodcastOpensItsEpisodesPageByPageAndAnEpisodeOpensIt() {
        TestStation.waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals("Talk", ((TextView) activity.findViewById(R.id.podcast_name_textview)).getText().toString());
        // Drawing position 1, the last loaded row, triggers the next page; three episodes must
        // then be listed.
        list.getAdapter().getView(1, null, list);
        TestStation.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Monday Tuesday Wednesday", titles());

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodeActivity.class.getName(), opened.getComponent().getClassName());
        // The episode screen receives the item as a string extra. Parsing it back shows that its
        // id is the episode's audio URL and that it carries the podcast URL and name.
        DownloadItem item = new DownloadItemParser().parse(opened.getStringExtra("DownloadItem"));
        assertEquals(station.url("audio/Tuesday.wav"), item.getId());
        assertEquals(station.url("podcast.json"), item.getPodcastUrl());
        assertEquals("Talk", item.getPodcastName());
    }

    @Test
    public void theSearchAsksThePodcastsSearchForTheTypedWords() {
        TestStation.waitFor(() -> list.getAdapter().getCount() >= 2);
        EditText search = activity.findViewById(R.id.podcast_search_edit);
        search.setText("about wed");
        // IME_ACTION_SEARCH submits the typed words, and the list must narrow to the single
        // matching episode.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestStation.waitFor(() -> "Wednesday".equals(titles()));

        // Cancel restores the list; startsWith accepts a restored list that holds only the first
        // page so far.
        activity.findViewById(R.id.podcast_search_cancel).performClick();
        TestStation.waitFor(() -> titles().startsWith("Monday Tuesday"));
    }
}
