/*
 * Tests the downloads screen with a PodcastStation. download hands an item to the app's
 * PodcastDownloader and waits until its state is STATE_DOWNLOADED; the screen, created in setUp
 * before any download, then shows it. remove taps a row's more button and confirms the dialog's
 * positive button. The tests cover completion and removal, stopping playback of a removed episode,
 * search filtering, row reuse, and edit mode blocking a row's text. Each test first waits for the
 * list count it needs, because downloads finish asynchronously.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mirabex.tunekast3.PodcastStation;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.utils.PodcastDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    private PodcastStation station;
    private PodcastDownloader downloader;
    private DownloadsActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        station = new PodcastStation();
        // Taken from the app's injector, so it is the downloader the screen reads.
        downloader = PodcastStation.get(PodcastDownloader.class);
        activity = Robolectric.setupActivity(DownloadsActivity.class);
        list = activity.findViewById(R.id.downloads_listview);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private DownloadItem download(String day) {
        DownloadItem item = station.item(day);
        downloader.addItem(item);
        // The status is looked up by the item's id on every poll until the download completes.
        TestStation.waitFor(() -> downloader.getItemStatus(item.getId()).state == PodcastDownloader.STATE_DOWNLOADED);
        return item;
    }

    private String title(int position) {
        return ((DownloadItem) list.getAdapter().getItem(position)).getEpisode().getEpisodeTitle();
    }

    private void remove(int position) {
        // A row built from a null convertView still carries the adapter's listeners, so its more
        // button opens the real confirmation dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.podcast_episode_item_more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posts before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadCompletesIntoTheListAndCanBeRemoved() {
        DownloadItem item = download("Monday");
        TestStation.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Monday", title(0));

        remove(0);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(downloader.findItemInDownloads(item.getId()));
        // Removal drops both the download record and its file.
        assertNull(downloader.getDownloadedFile(item.getId()));
    }

    @Test
    public void removingTheEpisodeThatPlaysStopsIt() {
        download("Monday");
        TestStation.waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.player_play_button_layout).performClick();
        AudioServiceController audio = PodcastStation.get(AudioServiceController.class);
        // Waits until the controller reports an episode playing before removing that episode.
        TestStation.waitFor(audio::isEpisodePlaying);

        remove(0);
        assertFalse(audio.isPlaying());
    }

    @Test
    public void theSearchKeepsTheDownloadsWhoseTextsHoldTheWords() {
        download("Monday");
        download("Tuesday");
        TestStation.waitFor(() -> list.getAdapter().getCount() == 2);
        EditText search = activity.findViewById(R.id.downloads_search_edit);

        // Matching ignores case and needs every word: "about" occurs in both descriptions, but
        // only "About Tuesday" contains "tues".
        search.setText("about tues");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tuesday", title(0));

        // An empty search brings every download back.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aReusedRowShowsTheTextsTheHiddenOnesOfItsLastItem() {
        DownloadItem plain = station.item("Monday");
        plain.getEpisode().setEpisodeDescription("");
        // This item is not waited on; the wait for two rows covers both downloads, and their order
        // is not fixed.
        downloader.addItem(plain);
        download("Tuesday");
        TestStation.waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        // Finds which position holds the item with an empty description, since either may come
        // first.
        int withoutText = "Monday".equals(title(0)) ? 0 : 1;

        View row = adapter.getView(withoutText, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.podcast_episode_item_description).getVisibility());
        // Reusing the row that hid its description for the other item must show the description
        // again.
        row = adapter.getView(1 - withoutText, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.podcast_episode_item_description).getVisibility());
    }

    @Test
    public void aRowsTextOpensTheEpisodeLikeTheRow_exceptInEditMode() {
        download("Monday");
        TestStation.waitFor(() -> list.getAdapter().getCount() == 1);
        // The same text view is clicked in and out of edit mode.
        View text = list.getAdapter().getView(0, null, list).findViewById(R.id.podcast_episode_text_layout);
        // Each press of the edit button toggles edit mode: the first turns it on and the second
        // below turns it off.
        activity.findViewById(R.id.downloads_header_button_edit).performClick();
        text.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.downloads_header_button_edit).performClick();
        text.performClick();
        // Outside edit mode the text opens the episode screen with EXTRA_USE_DOWNLOADS set to
        // true.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(EpisodeActivity.EXTRA_USE_DOWNLOADS, false));
    }
}
