/*
 * Tests DownloadItemParser. An item filled through every setter shown is serialized, parsed back
 * and serialized again, and the two texts must match. Null text or text that cannot be parsed must
 * give no item.
 */
package com.mirabex.tunekast3.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadItemParserTest {

    @Test
    public void anItemComesBackWholeFromItsSerializedText() {
        Episode episode = new Episode();
        episode.setEpisodeTitle("Monday");
        episode.setEpisodeDescription("About Monday");
        episode.setDuration("65");
        episode.setImageUrl("http://img/1.png");
        episode.setAudioUrl("http://audio/1.mp3");
        DownloadItem item = new DownloadItem();
        item.setEpisode(episode);
        item.setPodcastId("p1");
        item.setPodcastName("Talk");
        item.setPodcastDescription("Morning talk");
        item.setPodcastUrl("http://podcast/1.json");
        item.setPodcastImgUrl("http://img/p.png");
        item.setPodcastImgMd5("abc");
        item.setPodcastImgWidth(300);
        item.setPodcastImgHeight(200);
        item.setPodcastPreRollAudioUrl("http://ad");
        item.setPodcastPreRollAudioVideoState(1);
        item.setPodcastPreRollVideoPeriod(600);
        item.setAdInterstitialData(new AdInterstitialData());
        item.setTrackName("track");

        DownloadItemParser parser = new DownloadItemParser();
        DownloadItem back = parser.parse(parser.serialize(item, null).toString());

        // Comparing the two serialized texts checks at once every field that serialize writes,
        // without a getter per field.
        assertEquals(parser.serialize(item, null).toString(), parser.serialize(back, null).toString());
        // The parsed item's id is the episode's audio URL, although no id was set directly.
        assertEquals("http://audio/1.mp3", back.getId());
        // This uses Episode.equals, so the check is only as strict as that method.
        assertEquals(episode, back.getEpisode());
        // An AdInterstitialData with nothing set must still come back as an object, not as null.
        assertNotNull(back.getAdInterstitialData());
    }

    @Test
    public void noTextOrAnotherTextGivesNoItem() {
        DownloadItemParser parser = new DownloadItemParser();
        // The cast makes the null argument call parse(String).
        assertNull(parser.parse((String) null));
        assertNull(parser.parse("not json"));
    }
}
