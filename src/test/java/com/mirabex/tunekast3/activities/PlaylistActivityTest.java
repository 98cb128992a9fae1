/*
 * Serves a paged playlist from a local test station and checks how PlaylistActivity lists it,
 * loads later pages, opens a song and survives recreation. Each list row holds up to two songs.
 * Page one's two songs fill row 0, and row 1 is the loader row that fetches page two, whose single
 * song then fills a row by itself. setUp writes both pages and one song's details, and each test
 * opens the screen through open().
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.stubs.StationServer;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.models.PlaylistCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

/**
 * The songs the station stand-in serves, page by page, and a song's details.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    private TestStation station;

    /**
     * Builds one song's JSON: a time such as 12:01, the title, "Artist n", a cover image and a
     * details URL at songs/n.json. Only single-digit numbers keep the time well formed; 12 would
     * give 12:012.
     */
    private static String song(int number, String title) {
        return "{\"line1\":\"12:0" + number + "\",\"line2\":\"" + title + "\",\"line3\":\"Artist " + number + "\","
                + "\"cover_art\":\"${base}/cover.png\",\"next_screen_url\":\"${base}/songs/" + number + ".json\"}";
    }

    @Before
    public void setUp() throws Exception {
        // Page one has eol false and links page two through next_items_url. Page two has eol true,
        // so loading stops there. Only song 2 has a details file, and it is the song the first
        // test opens.
        station = new TestStation()
                .write("playlist.json", "{\"page_name\":\"Playlist\",\"eol\":false,\"next_items_url\":\"${base}/playlist2.json\","
                        + "\"items\":[" + song(1, "Blue") + "," + song(2, "Gold") + "]}")
                .write("playlist2.json", "{\"eol\":true,\"items\":[" + song(3, "Green") + "]}")
                .write("songs/2.json", "{\"title\":\"Gold\",\"artist\":\"Artist 2\",\"album\":\"Colours\"}");
    }

    @After
    public void tearDown() {
        station.stop();
    }

    private ActivityController<PlaylistActivity> open() {
        // The intent carries the first page URL and the header title under the keys the activity
        // reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class)
                .putExtra("nxt_scrn_url", station.server.getBase() + "/playlist.json")
                .putExtra("nxt_scrn_title", "Recently played");
        return Robolectric.buildActivity(PlaylistActivity.class, intent).setup();
    }

    @Test
    public void showsTheServedSongsPageByPage_andOpensOne() {
        PlaylistActivity activity = open().get();
        ListView list = activity.findViewById(R.id.playlist_listview);
        // While the list is unfinished its last row is the hidden one that asks for the next page.
        TestStation.waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).getVisibility() == View.VISIBLE);
        // After page two arrives the adapter still counts 2, because row 1 now holds Green alone
        // with no second song.
        assertEquals(2, list.getAdapter().getCount());
        assertNull(((PlaylistCell) list.getAdapter().getItem(1)).getSecondPlaylistItem());
        assertEquals("Green", ((PlaylistCell) list.getAdapter().getItem(1)).getFirstPlaylistItem().getLine2());
        assertEquals("Gold", ((TextView) list.getChildAt(0).findViewById(R.id.cell_layout2)
                .findViewById(R.id.second_line_textview)).getText().toString());

        // cell_layout2 is row 0's second song, Gold. Clicking it opens SongInfoActivity with the
        // title as header, and the details load in the background, so the test waits for the album
        // text.
        list.getChildAt(0).findViewById(R.id.cell_layout2).performClick();
        Intent songIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Gold", songIntent.getStringExtra("nxt_scrn_title"));
        SongInfoActivity song = Robolectric.buildActivity(SongInfoActivity.class, songIntent).setup().get();
        TextView album = song.findViewById(R.id.song_info_album);
        TestStation.waitFor(() -> album.getText().length() > 0);
        assertEquals("Colours", album.getText().toString());
        assertEquals("Artist 2", ((TextView) song.findViewById(R.id.song_info_artist)).getText().toString());
    }

    @Test
    public void aRecreatedScreenIsRebuiltFromItsBackup() {
        ActivityController<PlaylistActivity> controller = open();
        ListView list = controller.get().findViewById(R.id.playlist_listview);
        TestStation.waitFor(() -> list.getAdapter() != null);

        // recreate() destroys and rebuilds the activity with its saved state. The header title
        // must return, and the rebuilt list must reach 2 rows again.
        PlaylistActivity recreated = controller.recreate().get();
        assertEquals("Recently played", ((TextView) recreated.findViewById(R.id.header_title_textview)).getText().toString());
        ListView rebuilt = recreated.findViewById(R.id.playlist_listview);
        TestStation.waitFor(() -> rebuilt.getAdapter() != null && rebuilt.getAdapter().getCount() == 2);
    }

    @Test
    public void theNextPageIsAskedForOnce_howeverOftenItsRowIsDrawn() {
        // The latch holds back the page-two response until both getView calls on the loader row
        // have run, so a second request would fall while the first is still pending.
        CountDownLatch drawn = new CountDownLatch(1);
        // The placeholder is replaced by hand because this handler returns its body exactly as
        // given.
        String page = "{\"eol\":true,\"items\":[" + song(3, "Green").replace("${base}", station.server.getBase()) + "]}";
        station.server.setHandler("/playlist2.json", request -> {
            try {
                drawn.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return new StationServer.Response(200, page);
        });
        ListView list = open().get().findViewById(R.id.playlist_listview);
        TestStation.waitFor(() -> list.getAdapter() != null);
        // Drawing the loader row twice copies repeated redraws, each of which reaches the code
        // that asks for the next page.
        list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(1, null, list);
        drawn.countDown();
        // Waits one fixed second after the response is released; the count must then still be 2,
        // the result of a single page-two load.
        long settled = System.currentTimeMillis() + 1000;
        TestStation.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, list.getAdapter().getCount());
    }
}
