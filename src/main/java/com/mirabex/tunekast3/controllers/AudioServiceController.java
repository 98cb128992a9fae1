package com.mirabex.tunekast3.controllers;

import android.app.Application;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.AdsWizzAdServiceData;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.models.PodcastEpisode;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.ads.AdCompanionController;
import com.mirabex.tunekast3.utils.TrafficHelper;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the app's audio, one source at a time: the station's live radio, a podcast episode or a
 * traffic report, and tells what is playing.
 */
@Singleton
public class AudioServiceController {

    /**
     * SOURCE_ values index RAW_CONTEXTS and STATE_ values index RAW_STATES. Any new value needs an
     * entry there, or the raw getters throw ArrayIndexOutOfBoundsException.
     */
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

    // --- episodes, raw state and the media service ---

    /** Raw contexts: what the audio service is playing for. */
    public static final int CONTEXT_RADIO = 0;
    public static final int CONTEXT_EPISODE = 1;
    public static final int CONTEXT_TRAFFIC = 2;
    /** Raw states: stopped, paused, loading, playing. 1 to 3 hold an episode in the player. */
    public static final int RAW_STATE_STOPPED = 0;
    public static final int RAW_STATE_PAUSED = 1;
    public static final int RAW_STATE_LOADING = 2;
    public static final int RAW_STATE_PLAYING = 3;
    /**
     * Indexed by source. SOURCE_NONE reports CONTEXT_RADIO, the same as the radio.
     */
    private static final int[] RAW_CONTEXTS = {CONTEXT_RADIO, CONTEXT_RADIO, CONTEXT_EPISODE, CONTEXT_TRAFFIC};
    /**
     * Indexed by state, with reordering: loading gives 2, playing gives 3 and paused gives 1.
     */
    private static final int[] RAW_STATES = {RAW_STATE_STOPPED, RAW_STATE_LOADING, RAW_STATE_PLAYING, RAW_STATE_PAUSED};

    @Inject
    private Application application;
    @Inject
    private PodcastDownloader podcastDownloader;
    @Inject
    private MirabexHttpUtils mirabexHttpUtils;
    @Inject
    private HandlerWrapper handlerWrapper;
    @Inject
    private AdCompanionController adCompanionController;

    private DownloadItem currentEpisode;
    /** The episode that plays once its pre-roll (loading or playing) ends. */
    private String afterPreroll;
    private final List<DownloadItem> episodesPlaylistCandidate = new ArrayList<>();
    private boolean mediaServiceStarted;
    private final MediaServiceFacade mediaServiceFacade = new MediaServiceFacade();
    /** Run whenever the player's state changes: it plays, pauses, stops, ends or fails. */
    private final List<Runnable> stateListeners = new CopyOnWriteArrayList<>();

    /** What the audio service tells about its episode. */
    public class MediaServiceFacade {
        /** The audio url of the episode in the player (its id, also when a download plays). */
        public String getEpisodeAudioUrl() {
            // episodeUrl outlives a switch of source, so the source check is what makes this null.
            return isEpisode() ? episodeUrl : null;
        }
    }

    @Inject
    public AudioServiceController(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /** Starts url from the beginning as the given source. */
    protected void play(int newSource, String url) {
        // Release comes first: the old player is freed and STOPPED is sent while source still
        // holds the old value.
        release();
        if (afterPreroll != null) {
            // the pre-roll ad stops here, and its companion with it
            afterPreroll = null;
            adCompanionController.close();
        }
        // Source is set even for a null url, so isRadio or isEpisode can be true while nothing
        // plays.
        source = newSource;
        if (url == null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        player.setOnPreparedListener(mp -> {
            mp.start();
            setState(STATE_PLAYING);
        });
        MediaPlayer.OnCompletionListener onEnd = mp -> {
            release();
            // Non-null here only while a pre-roll plays. The nested play finds it already cleared
            // and does not chain again.
            if (afterPreroll != null) {
                // the episode follows its pre-roll, also when the pre-roll fails
                String next = afterPreroll;
                afterPreroll = null;
                adCompanionController.close();
                play(SOURCE_EPISODE, next);
            }
        };
        player.setOnCompletionListener(onEnd);
        player.setOnErrorListener((mp, what, extra) -> {
            LogFactory.get().e(AudioServiceController.class, "Playback error " + what + " for " + url);
            // Errors take the end path, and returning true keeps MediaPlayer from calling
            // onCompletion a second time.
            onEnd.onCompletion(mp);
            return true;
        });
        try {
            player.setDataSource(url);
            // LOADING is sent only once setDataSource has succeeded.
            setState(STATE_LOADING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogFactory.get().e(AudioServiceController.class, "Can`t play " + url, e);
            // On failure the player is null and the state STOPPED, but source keeps the new value.
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Listeners hear STOPPED on every release, even with no player.
        setState(STATE_STOPPED);
        stopMediaService();
    }

    private void setState(int newState) {
        state = newState;
        for (Runnable listener : stateListeners) {
            listener.run();
        }
    }

    public void registerStateListener(Runnable listener) {
        stateListeners.add(listener);
    }

    public void unregisterStateListener(Runnable listener) {
        stateListeners.remove(listener);
    }

    private void pause(int pausedSource) {
        // Only a playing source pauses. A player still loading is left as it is.
        if (source == pausedSource && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    private void resume(int resumedSource, String url) {
        // Same source paused: continue. Stopped, or another source: start from the beginning. Same
        // source loading or playing: nothing happens.
        if (source == resumedSource && state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        } else if (source != resumedSource || state == STATE_STOPPED) {
            play(resumedSource, url);
        }
    }

    /** Starts or resumes the station's live stream. */
    public void playRadio() {
        // With no station, play gets null: the player is released and nothing plays.
        resume(SOURCE_RADIO, dataManager.getStationProfile() == null ? null : dataManager.getStationProfile().getStreamUrl());
        // Right after resume the state is LOADING, which counts as playing, so the service starts
        // before audio is heard. The flag keeps it from starting twice.
        if (isRadioPlaying() && !mediaServiceStarted) {
            // the service polls the station's now-playing data while the radio plays
            application.startService(new Intent(application, MediaPlayerService.class).putExtra(
                    MediaPlayerService.EXTRA_CURRENT_MASTER, dataManager.getStationProfile().getJsonData(application)));
            mediaServiceStarted = true;
        }
    }

    public void pauseRadio() {
        pause(SOURCE_RADIO);
        stopMediaService();
    }

    private void stopMediaService() {
        if (mediaServiceStarted) {
            mediaServiceStarted = false;
            application.stopService(new Intent(application, MediaPlayerService.class));
        }
    }

    /** Resumes the episode last played; restart plays it again from its start. */
    public void playEpisode(boolean restart) {
        if (restart) {
            // Before any episode, episodeUrl is null, so this only stops playback.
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

    /**
     * Plays item's episode, its download when there is one. A given pre-roll plays first: its url
     * answers with an ad (the ad's audio plays and its companion shows) or is the audio itself.
     */
    public void playEpisode(final DownloadItem item, final String prerollUrl) {
        File file = podcastDownloader.getDownloadedFile(item.getId());
        // With no download, the item's id is what the player opens.
        final String url = file != null ? file.getPath() : item.getId();
        currentEpisode = item;
        // episodeUrl holds the id, not the file path, which is what getEpisodeAudioUrl reports for
        // a download.
        episodeUrl = item.getId();
        if (prerollUrl == null) {
            play(SOURCE_EPISODE, url);
            return;
        }
        // any other play while the pre-roll loads drops it
        afterPreroll = url;
        mirabexHttpUtils.getData(prerollUrl, AdsWizzAdServiceData.class, handlerWrapper, new DataCallback<AdsWizzAdServiceData>() {
            @Override
            public void onReady(AdsWizzAdServiceData ad) {
                // A later play cleared afterPreroll, or a later pre-roll replaced it. The check
                // compares urls, so a repeated request for the same episode lets the older answer
                // through too.
                if (!url.equals(afterPreroll)) {
                    return;
                }
                boolean isAd = ad != null && ad.hasMedia();
                // With no ad media, prerollUrl itself is played as audio.
                play(SOURCE_EPISODE, isAd ? ad.getMediaFileUrl() : prerollUrl);
                // play has just cleared afterPreroll. Setting it again makes the pre-roll's end
                // start the episode.
                afterPreroll = url;
                if (isAd && ad.hasCompanion()) {
                    adCompanionController.open(ad.getCompanionUrl(), ad.getCompanionClickUrl(), ad.getCompanionClickTrackingUrl());
                }
            }

            @Override
            public void onError(Exception e) {
                // The pre-roll is skipped and the episode played directly, but only if nothing
                // replaced it meanwhile.
                if (url.equals(afterPreroll)) {
                    play(SOURCE_EPISODE, url);
                }
            }

            @Override
            public void onTimeout(SocketTimeoutException e) {
                onError(e);
            }
        });
    }

    /** The episode last given to the player, also when it has stopped; null before any. */
    public DownloadItem getCurrentEpisode() {
        return currentEpisode;
    }

    public void setCurrentEpisode(DownloadItem item) {
        currentEpisode = item;
    }

    public void clearEpisodesPlaylistCandidate() {
        episodesPlaylistCandidate.clear();
    }

    /** Adds page's episodes, in their order, to the episodes that can play next. */
    public void addEpisodesPlaylistCandidate(PodcastEpisode page, String name) {
        for (Episode episode : page.getEpisodes()) {
            DownloadItem item = new DownloadItem();
            item.setEpisode(episode);
            item.setPodcastName(name);
            item.setPodcastImgUrl(page.getImgUrl());
            item.setPodcastImgMd5(page.getImgUrlMd5());
            episodesPlaylistCandidate.add(item);
        }
    }

    /**
     * The candidate step places after the current episode (the first one when the current episode
     * is none of them), or null past either end.
     */
    public DownloadItem getEpisodesPlaylistCandidate(int step) {
        int index = -1;
        // The loop runs to the end, so with duplicate ids the last match counts. A null
        // currentEpisode leaves -1.
        for (int i = 0; currentEpisode != null && i < episodesPlaylistCandidate.size(); i++) {
            if (episodesPlaylistCandidate.get(i).getId().equals(currentEpisode.getId())) {
                index = i;
            }
        }
        // If no match, the first candidate is used whatever step is. With 5 candidates and current
        // at 2: step 1 gives 3, step -1 gives 1. Current at 4 with step 1 gives 5, which is null.
        index = index < 0 ? 0 : index + step;
        return index >= 0 && index < episodesPlaylistCandidate.size() ? episodesPlaylistCandidate.get(index) : null;
    }

    /** Plays the candidate after the current episode. */
    public void runNextPlay() {
        DownloadItem next = getEpisodesPlaylistCandidate(1);
        if (next != null) {
            // Played without a pre-roll.
            playEpisode(next, null);
        }
    }

    public int getRawAudioServiceContext() {
        return RAW_CONTEXTS[source];
    }

    public int getRawAudioServiceState() {
        return RAW_STATES[state];
    }

    public MediaServiceFacade getMediaServiceFacade() {
        return mediaServiceFacade;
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
        // Unlike release alone, this also resets source, so the raw context falls back to its
        // SOURCE_NONE entry.
        source = SOURCE_NONE;
    }

    public boolean isPlaying() {
        // LOADING counts as playing from prepareAsync until prepared.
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
        // Also true when another source holds the player.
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
        // Only a playing or loading source is saved for restore. A paused one is not, and traffic
        // after traffic keeps the first saved source.
        if (source != SOURCE_TRAFFIC && isPlaying()) {
            getTrafficHelper().setServiceState(source);
        }
        trafficId = id;
        trafficUrl = audioUrl;
        play(SOURCE_TRAFFIC, audioUrl);
        // play leaves no player when audioUrl is null or setDataSource failed.
        if (player == null) {
            getTrafficHelper().reportError(null, "Can`t play " + audioUrl);
            return;
        }
        // These replace play's listeners, so a traffic report's end goes to endTraffic and never
        // to the pre-roll chain.
        player.setOnCompletionListener(mp -> endTraffic(false));
        player.setOnErrorListener((mp, what, extra) -> {
            getTrafficHelper().reportError(null, "Playback error " + what + " for " + audioUrl);
            endTraffic(false);
            return true;
        });
        // Called only after the traffic listeners are in place.
        getTrafficHelper().onTrafficStarted(playAll);
    }

    private void endTraffic(boolean interrupted) {
        release();
        // trafficUrl is kept so it can be reported as stopped.
        trafficId = null;
        getTrafficHelper().onTrafficStopped(trafficUrl, interrupted);
    }

    /** Stops the traffic report; restore plays again what it interrupted. */
    public void stopTraffic(boolean restore) {
        if (isPlayTraffic()) {
            // Only while traffic loads or plays; interrupted is true only on this path.
            endTraffic(true);
        }
        if (restore) {
            // Reads the source saved by playTraffic. restoreCurrent then clears it.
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
        // Cleared first, so a later restore does not play the same source again.
        getTrafficHelper().setServiceState(null);
        // Integer.equals is false for null or any non-Integer value, so such a state plays
        // nothing.
        if (Integer.valueOf(SOURCE_RADIO).equals(state)) {
            playRadio();
        } else if (Integer.valueOf(SOURCE_EPISODE).equals(state)) {
            playEpisode(false);
        }
    }

    public TrafficHelper getTrafficHelper() {
        // The provider is asked on every call.
        return trafficHelper.get();
    }
}
