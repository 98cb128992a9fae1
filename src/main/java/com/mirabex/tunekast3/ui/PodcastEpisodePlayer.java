package com.mirabex.tunekast3.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.ui.controls.PodcastEpisodePlayButton;

/**
 * The player of the downloads list: it sits on one row's play button at a time and plays, pauses
 * and resumes that row's episode. The row it leaves gets back onEmptyButtonClickListener.
 */
public class PodcastEpisodePlayer {

    public static final int CONTROL_PLAY = 9001;

    public View.OnClickListener onEmptyButtonClickListener;

    private final AudioServiceController audioController;
    private RelativeLayout view;
    private DownloadItem item;
    private PodcastEpisodePlayButton playButton;

    /**
     * The order matters: setupView needs the view and item set first. It starts or toggles
     * playback at once.
     */
    public PodcastEpisodePlayer(RelativeLayout control, DownloadItem item, AudioServiceController audioController) {
        this.audioController = audioController;
        setView(control);
        setPlayerParams(item);
        setupView();
    }

    /**
     * Every episode-context event counts as this player's, whichever episode it concerns.
     */
    public boolean isMyContext(int rawContext) {
        return rawContext == AudioServiceController.CONTEXT_EPISODE;
    }

    /** True while the audio service holds (plays, loads or pauses) this player's episode. */
    public boolean whetherAnCurrentEpisodeToPlayer() {
        DownloadItem current = audioController.getCurrentEpisode();
        // The current episode's id must not be null.
        return current != null && current.getId().equals(item.getId())
                && audioController.getRawAudioServiceState() != AudioServiceController.RAW_STATE_STOPPED;
    }

    public Object getControl(int id) {
        // Only CONTROL_PLAY is known; any other id gives null.
        return id == CONTROL_PLAY ? playButton : null;
    }

    public AudioServiceController getAudioController() {
        return audioController;
    }

    public View getView() {
        return view;
    }

    public void setView(RelativeLayout view) {
        // Moving to another row restores the old row's listener and play icon. On the first call
        // there is no old row.
        if (this.view != null) {
            this.view.setOnClickListener(onEmptyButtonClickListener);
            new PodcastEpisodePlayButton(this.view).showPlayButton();
        }
        // The new row is not wired here; setupView must follow.
        this.view = view;
    }

    public void setPlayerParams(DownloadItem item) {
        this.item = item;
    }

    /** Takes over the row's button and plays its episode. */
    public void setupView() {
        playButton = new PodcastEpisodePlayButton(view);
        view.setOnClickListener(v -> playOrPause());
        // Calling this on the row already playing therefore pauses it.
        playOrPause();
    }

    private void playOrPause() {
        // Playing pauses, and paused resumes without reloading. Anything else, including another
        // episode or a stopped service, starts this item from the start.
        if (whetherAnCurrentEpisodeToPlayer() && audioController.isEpisodePlaying()) {
            audioController.pauseEpisode();
            playButton.showPlayButton();
        } else if (whetherAnCurrentEpisodeToPlayer() && audioController.isPaused()) {
            audioController.playEpisode(false);
            playButton.showStopButton();
        } else {
            audioController.playEpisode(item, null);
            playButton.showLoadButton();
        }
    }
}
