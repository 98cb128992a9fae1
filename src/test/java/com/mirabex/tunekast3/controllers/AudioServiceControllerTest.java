/*
 * Checks two things in AudioServiceController. The first is how episodes added as playlist
 * candidates are found relative to the current episode and played in turn. The second is how the
 * raw state moves from loading to playing, paused and stopped. Each test builds a new
 * PodcastStation, takes the controller from PodcastStation.get and stops the station afterwards.
 */
package com.mirabex.tunekast3.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirabex.tunekast3.PodcastStation;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.parsers.PodcastEpisodeParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceControllerTest {

    private PodcastStation station;
    private AudioServiceController audio;

    @Before
    public void setUp() throws Exception {
        station = new PodcastStation();
        audio = PodcastStation.get(AudioServiceController.class);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including one whose assertion failed.
        station.stop();
    }

    @Test
    public void theCandidatesFollowTheCurrentEpisodeAndStartAtTheFirstForAnother() {
        PodcastEpisode page = new PodcastEpisodeParser().parse("{\"img_url\":\"http://img\",\"episodes\":["
                + "{\"audio_url\":\"" + station.url("audio/Monday.wav") + "\"},{\"audio_url\":\"" + station.url("audio/Tuesday.wav") + "\"}]}");
        // The name given here is what getPodcastName later returns for a parsed episode once it is
        // played.
        audio.addEpisodesPlaylistCandidate(page, "Talk");

        // Wednesday is not one of the two candidates, so offset 1 resolves to the first candidate,
        // Monday, and runNextPlay then plays Monday.
        audio.playEpisode(station.item("Wednesday"), null);
        assertEquals(station.url("audio/Monday.wav"), audio.getEpisodesPlaylistCandidate(1).getId());
        audio.runNextPlay();
        assertEquals(station.url("audio/Monday.wav"), audio.getCurrentEpisode().getId());
        assertEquals("Talk", audio.getCurrentEpisode().getPodcastName());
        // Monday is first in the list, so offset -1 gives null instead of wrapping to Tuesday. In
        // the same way, offset 1 from Tuesday gives null below.
        assertNull(audio.getEpisodesPlaylistCandidate(-1));
        audio.runNextPlay();
        assertEquals(station.url("audio/Tuesday.wav"), audio.getCurrentEpisode().getId());
        assertNull(audio.getEpisodesPlaylistCandidate(1));

        // After clearing, no candidate is found, even though Tuesday is still the current episode.
        audio.clearEpisodesPlaylistCandidate();
        assertNull(audio.getEpisodesPlaylistCandidate(1));
    }

    @Test
    public void theRawStateTellsWhetherAnEpisodeIsInThePlayer() {
        audio.playEpisode(station.item("Monday"), null);
        assertEquals(AudioServiceController.CONTEXT_EPISODE, audio.getRawAudioServiceContext());
        // The state is still loading because work posted to the main looper has not run yet.
        // Idling that looper is what lets the state reach playing.
        assertEquals(AudioServiceController.RAW_STATE_LOADING, audio.getRawAudioServiceState());
        assertEquals(station.url("audio/Monday.wav"), audio.getMediaServiceFacade().getEpisodeAudioUrl());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(AudioServiceController.RAW_STATE_PLAYING, audio.getRawAudioServiceState());
        audio.pauseEpisode();
        assertEquals(AudioServiceController.RAW_STATE_PAUSED, audio.getRawAudioServiceState());
        audio.stopEpisode();
        assertEquals(AudioServiceController.RAW_STATE_STOPPED, audio.getRawAudioServiceState());
    }
}
