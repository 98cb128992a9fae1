/*
 * Inflates the podcast_player layout into the given parent and keeps its title and download button
 * in step with the episode it holds. Previous and next ask the audio controller for a neighbouring
 * playlist episode. When one comes back, they switch to it and pass the old and new item to every
 * registered EpisodeChangedListener. The pre-roll settings are copied from the first item only and
 * do not change with later episodes.
 */
package com.mirabex.tunekast3.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.EpisodeActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.ui.controls.NewRadioCurrentPlayingControl;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerPlayButton;
import com.mirabex.tunekast3.utils.PodcastDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode screen's player: the episode's title, play/pause, previous and next episode,
 * download and share.
 */
public class PodcastPlayer {

    /**
     * Id that makes getControl return the PodcastPlayerPlayButton; any other id gives null.
     */
    public static final int CONTROL_PLAY = 2001;

    public interface EpisodeChangedListener {
        void onEpisodeChanged(DownloadItem oldItem, DownloadItem newItem);
    }

    private final AudioServiceController audioController;
    private final View view;
    private final TextView title;
    private final Button download;
    private final PodcastPlayerPlayButton playButton;
    private final List<EpisodeChangedListener> listeners = new ArrayList<>();
    private DownloadItem downloadItem;
    private String prerollUrl;
    private int preRollAudioVideoState;
    private int preRollVideoInterval;
    private AdInterstitialData preRollVideoParameters;

    public PodcastPlayer(final Activity activity, ViewGroup parent, DownloadItem item, boolean disableNextPrev,
                         AudioServiceController audioController, final PodcastDownloader podcastDownloader) {
        this.audioController = audioController;
        view = activity.getLayoutInflater().inflate(R.layout.podcast_player, parent, false);
        parent.addView(view);
        title = view.findViewById(R.id.podcast_player_title);
        download = view.findViewById(R.id.podcast_player_download);
        // setPodcast runs before playButton is assigned, which is why it skips the button update
        // while playButton is still null.
        setPodcast(item);
        setPrerollUrl(item.getPodcastPreRollAudioUrl());
        setPreRollAudioVideoState(item.getPodcastPreRollAudioVideoState());
        setPreRollVideoInterval(item.getPodcastPreRollVideoPeriod());
        setPreRollVideoParameters(item.getAdInterstitialData());
        playButton = new PodcastPlayerPlayButton(this, view.findViewById(R.id.podcast_player_play));

        // downloadItem is read at click time, so after a previous or next change this downloads
        // the episode then shown, not the first one.
        download.setOnClickListener(v -> podcastDownloader.addItem(downloadItem));
        // The cast requires an EpisodeActivity; any other activity throws ClassCastException on
        // the share tap.
        view.findViewById(R.id.podcast_player_share).setOnClickListener(v -> ((EpisodeActivity) activity).openShareMenu());
        View previous = view.findViewById(R.id.podcast_player_previous);
        View next = view.findViewById(R.id.podcast_player_next);
        if (disableNextPrev) {
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }
        // Offsets -1 and 1 ask for the previous and next candidate; a null candidate leaves the
        // player unchanged.
        previous.setOnClickListener(v -> changeTo(audioController.getEpisodesPlaylistCandidate(-1)));
        next.setOnClickListener(v -> changeTo(audioController.getEpisodesPlaylistCandidate(1)));
    }

    private void changeTo(DownloadItem item) {
        if (item != null) {
            // The old item is taken before setPodcast overwrites downloadItem, so listeners
            // receive both items.
            DownloadItem old = downloadItem;
            setPodcast(item);
            fireEpisodeChanged(old, item);
        }
    }

    public View getView() {
        return view;
    }

    /** Lays the player out again, e.g. after the banner changed its size. */
    public void setupPlayerSizes() {
        view.requestLayout();
    }

    public Object getControl(int id) {
        return id == CONTROL_PLAY ? playButton : null;
    }

    public void setPodcast(DownloadItem item) {
        downloadItem = item;
        // The title is the episode title joined with the podcast name by concatTitleAndSubtitle.
        title.setText(NewRadioCurrentPlayingControl.concatTitleAndSubtitle(item.getEpisode().getEpisodeTitle(), item.getPodcastName()));
        if (playButton != null) {
            playButton.update();
        }
    }

    public DownloadItem getDownloadItem() {
        return downloadItem;
    }

    public String getPrerollUrl() {
        return prerollUrl;
    }

    public void setPrerollUrl(String prerollUrl) {
        this.prerollUrl = prerollUrl;
    }

    public int getPreRollAudioVideoState() {
        return preRollAudioVideoState;
    }

    public void setPreRollAudioVideoState(int preRollAudioVideoState) {
        this.preRollAudioVideoState = preRollAudioVideoState;
    }

    public int getPreRollVideoInterval() {
        return preRollVideoInterval;
    }

    public void setPreRollVideoInterval(int preRollVideoInterval) {
        this.preRollVideoInterval = preRollVideoInterval;
    }

    public void setPreRollVideoParameters(AdInterstitialData preRollVideoParameters) {
        this.preRollVideoParameters = preRollVideoParameters;
    }

    public void displayPodcastInLoad(float progress) {
        download.setEnabled(false);
        // progress is a fraction: 0.375 becomes 37 after the int cast truncates. The button stays
        // disabled while downloading.
        download.setText(view.getContext().getString(R.string.player_downloading, (int) (progress * 100)));
    }

    public void displayPodcastNotDownloaded() {
        download.setEnabled(true);
        download.setText(R.string.player_download);
    }

    public void displayPodcastDownloaded() {
        // Disabled here too, so a downloaded episode cannot be queued again from this button.
        download.setEnabled(false);
        download.setText(R.string.player_downloaded);
    }

    /** Hands the player's item to the audio service when both hold the same episode. */
    public void changeEpisodeToPlayersEpisode() {
        DownloadItem current = audioController.getCurrentEpisode();
        // Only the ids are compared; when they match, the service is handed this player's
        // DownloadItem object in place of the one it held.
        if (current != null && current.getId().equals(downloadItem.getId())) {
            audioController.setCurrentEpisode(downloadItem);
        }
    }

    public void registerEpisodeChangedListener(EpisodeChangedListener listener) {
        // No duplicate check: a listener added twice is called twice, and remove drops only one
        // registration.
        listeners.add(listener);
    }

    public void unregisterEpisodeChangedListener(EpisodeChangedListener listener) {
        listeners.remove(listener);
    }

    public AudioServiceController getAudioController() {
        return audioController;
    }

    public void fireEpisodeChanged(DownloadItem oldItem, DownloadItem newItem) {
        // Iterates a copy, so a listener may register or unregister during its callback without a
        // ConcurrentModificationException.
        for (EpisodeChangedListener listener : new ArrayList<>(listeners)) {
            listener.onEpisodeChanged(oldItem, newItem);
        }
    }
}
