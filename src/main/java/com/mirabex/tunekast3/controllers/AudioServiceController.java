package com.mirabex.tunekast3.controllers;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.utils.TrafficHelper;

import java.io.IOException;

/**
 * Plays the app's audio, one source at a time: the station's live radio, a podcast episode or a
 * traffic report, and tells what is playing.
 */
@Singleton
public class AudioServiceController {

    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_RADIO = 1;
    public static final int SOURCE_EPISODE = 2;
    public static final int SOURCE_TRAFFIC = 3;

    public static final int STATE_STOPPED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    private final DataManager dataManager;

    private MediaPlayer player;
    private int source = SOURCE_NONE;
    private int state = STATE_STOPPED;
    private String episodeUrl;

    @Inject
    public AudioServiceController(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /** Starts url from the beginning as the given source. */
    protected void play(int newSource, String url) {
        release();
        source = newSource;
        if (url == null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        player.setOnPreparedListener(mp -> {
            mp.start();
            state = STATE_PLAYING;
        });
        player.setOnCompletionListener(mp -> release());
        player.setOnErrorListener((mp, what, extra) -> {
            LogFactory.get().e(AudioServiceController.class, "Playback error " + what + " for " + url);
            release();
            return true;
        });
        try {
            player.setDataSource(url);
            state = STATE_LOADING;
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogFactory.get().e(AudioServiceController.class, "Can`t play " + url, e);
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_STOPPED;
    }

    private void pause(int pausedSource) {
        if (source == pausedSource && state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    private void resume(int resumedSource, String url) {
        if (source == resumedSource && state == STATE_PAUSED) {
            player.start();
            state = STATE_PLAYING;
        } else if (source != resumedSource || state == STATE_STOPPED) {
            play(resumedSource, url);
        }
    }

    /** Starts or resumes the station's live stream. */
    public void playRadio() {
        resume(SOURCE_RADIO, dataManager.getStationProfile() == null ? null : dataManager.getStationProfile().getStreamUrl());
    }

    public void pauseRadio() {
        pause(SOURCE_RADIO);
    }

    /** Resumes the episode last played; restart plays it again from its start. */
    public void playEpisode(boolean restart) {
        if (restart) {
            play(SOURCE_EPISODE, episodeUrl);
        } else {
            resume(SOURCE_EPISODE, episodeUrl);
        }
    }

    /** Plays the episode at url from its start. */
    public void playEpisode(String url) {
        episodeUrl = url;
        play(SOURCE_EPISODE, url);
    }

    public void pauseEpisode() {
        pause(SOURCE_EPISODE);
    }

    public void stopEpisode() {
        if (source == SOURCE_EPISODE) {
            release();
        }
    }

    public void stopAnyAudio() {
        release();
    }

    public boolean isInitialized() {
        return player != null;
    }

    public void dispose() {
        release();
        source = SOURCE_NONE;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING || state == STATE_LOADING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isRadio() {
        return source == SOURCE_RADIO;
    }

    public boolean isEpisode() {
        return source == SOURCE_EPISODE;
    }

    public boolean isRadioPlaying() {
        return isRadio() && isPlaying();
    }

    public boolean isEpisodePlaying() {
        return isEpisode() && isPlaying();
    }

    public boolean isEpisodeStopped() {
        return !isEpisode() || state == STATE_STOPPED;
    }

    // Traffic reports

    @Inject
    private Provider<TrafficHelper> trafficHelper;
    private String trafficId;
    private String trafficUrl;

    /**
     * Plays one traffic report (playAll: as part of a play-all run). What played before is kept
     * in the TrafficHelper for restoreCurrent.
     */
    public void playTraffic(boolean playAll, String id, final String audioUrl) {
        if (source != SOURCE_TRAFFIC && isPlaying()) {
            getTrafficHelper().setServiceState(source);
        }
        trafficId = id;
        trafficUrl = audioUrl;
        play(SOURCE_TRAFFIC, audioUrl);
        if (player == null) {
            getTrafficHelper().reportError(null, "Can`t play " + audioUrl);
            return;
        }
        player.setOnCompletionListener(mp -> endTraffic(false));
        player.setOnErrorListener((mp, what, extra) -> {
            getTrafficHelper().reportError(null, "Playback error " + what + " for " + audioUrl);
            endTraffic(false);
            return true;
        });
        getTrafficHelper().onTrafficStarted(playAll);
    }

    private void endTraffic(boolean interrupted) {
        release();
        trafficId = null;
        getTrafficHelper().onTrafficStopped(trafficUrl, interrupted);
    }

    /** Stops the traffic report; restore plays again what it interrupted. */
    public void stopTraffic(boolean restore) {
        if (isPlayTraffic()) {
            endTraffic(true);
        }
        if (restore) {
            restoreCurrent(getTrafficHelper().getServiceState());
        }
    }

    public boolean isPlayTraffic() {
        return source == SOURCE_TRAFFIC && isPlaying();
    }

    public boolean isPlayTrafficWithId(String id) {
        return isPlayTraffic() && id != null && id.equals(trafficId);
    }

    /** Plays again the source that state (TrafficHelper.getServiceState()) names; null plays nothing. */
    public void restoreCurrent(Object state) {
        getTrafficHelper().setServiceState(null);
        if (Integer.valueOf(SOURCE_RADIO).equals(state)) {
            playRadio();
        } else if (Integer.valueOf(SOURCE_EPISODE).equals(state)) {
            playEpisode(false);
        }
    }

    public TrafficHelper getTrafficHelper() {
        return trafficHelper.get();
    }
}
