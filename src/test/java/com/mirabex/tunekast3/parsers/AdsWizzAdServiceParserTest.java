/*
 * Tests the ad XML parser. The ad helper builds one Ad element with a start tracking URL, a media
 * file at bitrate 128, and a 300 by 250 companion whose image and click URLs carry the ad id. The
 * tests check that only the first of two ads is read and that text which is not XML gives null.
 */
package com.mirabex.tunekast3.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirabex.tunekast3.models.AdsWizzAdServiceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsWizzAdServiceParserTest {

    private static String ad(String id, String media, String alt, String start) {
        return "<Ad id=\"" + id + "\"><Tracking event=\"start\">" + start + "</Tracking>"
                + "<MediaFile bitrate=\"128\" type=\"audio/mpeg\">" + media + "</MediaFile>"
                + "<Companion width=\"300\" height=\"250\"><StaticResource creativeType=\"image/png\">http://ads/" + id + ".png</StaticResource>"
                + "<CompanionClickThrough>http://click/" + id + "</CompanionClickThrough><AltText>" + alt + "</AltText></Companion></Ad>";
    }

    @Test
    public void readsOnlyTheFirstAd() {
        AdsWizzAdServiceData data = new AdsWizzAdServiceParser().parse("<VAST>"
                + ad("a1", "http://media/1.mp3", "First", "http://track/1")
                + ad("a2", "http://media/2.mp3", "Second", "http://track/2") + "</VAST>");

        assertEquals("a1", data.getAdId());
        assertEquals("http://media/1.mp3", data.getMediaFileUrl());
        assertEquals("128", data.getMediaFileBitrate());
        assertEquals("http://ads/a1.png", data.getCompanionUrl());
        assertEquals("300", data.getCompanionWidth());
        assertEquals("http://click/a1", data.getCompanionClickUrl());
        assertEquals("First", data.getCompanionAltText());
        // Tracking URLs are looked up by the event attribute of their Tracking element.
        assertEquals("http://track/1", data.getTrackingEvents().get("start"));
    }

    @Test
    public void textThatIsNoXmlGivesNull() {
        // The parser returns null here instead of throwing.
        assertNull(new AdsWizzAdServiceParser().parse("no ad here"));
    }
}
