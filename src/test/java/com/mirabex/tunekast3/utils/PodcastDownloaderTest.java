/*
 * Tests PodcastDownloader against a PodcastStation. A download that fails must reach the
 * listener's onItemError and leave no trace in the download list or the item status. A finished
 * download must be found, with its podcast name and file content, by a second PodcastDownloader
 * built afterwards. Both tests wait with TestStation.waitFor before asserting.
 */
package com.mirabex.tunekast3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirabex.tunekast3.PodcastStation;
import com.mirabex.tunekast3.TestStation;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.parsers.ParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodcastDownloaderTest {

    private PodcastStation station;
    private PodcastDownloader downloader;

    @Before
    public void setUp() throws Exception {
        station = new PodcastStation();
        downloader = PodcastStation.get(PodcastDownloader.class);
    }

    @After
    public void tearDown() {
        station.stop();
    }

    @Test
    public void aFailedDownloadIsReportedAndNotKept() {
        List<DownloadItem> failed = new ArrayList<>();
        // Only onItemError records anything; the other callbacks are left empty.
        downloader.registerStatusListener(new PodcastDownloader.StatusListener() {
            public void onReady() {
            }

            public void onItemError(DownloadItem item, Object error) {
                failed.add(item);
            }

            public void onItemComplete(DownloadItem item) {
            }

            public void onItemCanceled(DownloadItem item) {
            }

            public void onItemAdded(DownloadItem item) {
            }
        });
        // The test expects the download of this Sunday item to fail.
        DownloadItem missing = station.item("Sunday");
        downloader.addItem(missing);
        TestStation.waitFor(() -> failed.size() == 1);

        assertNull(downloader.findItemInDownloads(missing.getId()));
        // A failed item reports the not-downloaded state rather than a separate error state.
        assertEquals(PodcastDownloader.STATE_NOT_DOWNLOADED, downloader.getItemStatus(missing.getId()).state);
        assertTrue(downloader.getDownloads(true).isEmpty());
    }

    @Test
    public void theDownloadsAreThereAgainForTheNextStart() throws Exception {
        DownloadItem item = station.item("Monday");
        downloader.addItem(item);
        TestStation.waitFor(() -> downloader.getItemStatus(item.getId()).state == PodcastDownloader.STATE_DOWNLOADED);

        // This is a fresh instance with its own HandlerWrapper and the ParserFactory from
        // PodcastStation.get, so any item it finds must come from what the first downloader
        // stored.
        PodcastDownloader next = new PodcastDownloader(RuntimeEnvironment.getApplication(), new HandlerWrapper(),
                PodcastStation.get(ParserFactory.class));
        // Lookups wait until the new downloader reports isReady.
        TestStation.waitFor(next::isReady);
        assertEquals("Talk", next.findItemInDownloads(item.getId()).getPodcastName());
        // The file the new instance points to must hold the text Monday.
        assertEquals("Monday", new String(Files.readAllBytes(next.getDownloadedFile(item.getId()).toPath())));
    }
}
