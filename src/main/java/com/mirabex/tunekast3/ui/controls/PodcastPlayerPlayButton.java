/*
 * Ties the episode player's button to the shared audio controller. A click pauses, resumes or
 * starts the player's episode, and a state listener registered at construction keeps the button's
 * word in step until dispose removes it. Starting goes through a pre-roll check that keeps, in
 * default shared preferences, when a pre-roll last played.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.ui.PodcastPlayer;

/**
 * The episode player's play/pause button; its word follows the player's state.
 */
public class PodcastPlayerPlayButton {

    /** Pre-roll state that plays the pre-roll audio before an episode. */
    public static final int PRE_ROLL_AUDIO = 1;
    private static final String LAST_PRE_ROLL_TIME = "last_pre_roll_time";

    private final PodcastPlayer player;
    private final Button button;
    /**
     * Kept in a field so dispose passes the very object that was registered; a fresh this::update
     * would be another object and would not be removed.
     */
    private final Runnable onStateChanged = this::update;

    public PodcastPlayerPlayButton(PodcastPlayer player, Button button) {
        this.player = player;
        this.button = button;
        button.setOnClickListener(v -> {
            AudioServiceController audio = player.getAudioController();
            // Pause and resume apply only while the controller holds this player's episode; any
            // other content falls through to starting this one.
            if (isPlayersEpisode() && audio.isEpisodePlaying()) {
                audio.pauseEpisode();
            } else if (isPlayersEpisode() && audio.isPaused()) {
                audio.playEpisode(false);
            } else {
                checkNeedPlayPreRollAudioVideoAndStartEpisode();
            }
            update();
        });
        update();
        player.getAudioController().registerStateListener(onStateChanged);
    }

    /** Stops following the player's state. */
    public void dispose() {
        player.getAudioController().unregisterStateListener(onStateChanged);
    }

    private boolean isPlayersEpisode() {
        AudioServiceController audio = player.getAudioController();
        return audio.isEpisode() && audio.getCurrentEpisode() != null
                && audio.getCurrentEpisode().getId().equals(player.getDownloadItem().getId());
    }

    /**
     * Starts the player's episode. Its podcast's pre-roll audio plays first, unless one played
     * within the pre-roll period.
     */
    public void checkNeedPlayPreRollAudioVideoAndStartEpisode() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(button.getContext());
        long now = System.currentTimeMillis();
        String preroll = null;
        // The pre-roll plays only with a URL, state PRE_ROLL_AUDIO and enough elapsed time; the
        // interval counts seconds, so 600 means 600000 ms, and with no stored time the default 0
        // lets the first start play it.
        if (!TextUtils.isEmpty(player.getPrerollUrl()) && player.getPreRollAudioVideoState() == PRE_ROLL_AUDIO
                && now - preferences.getLong(LAST_PRE_ROLL_TIME, 0) >= player.getPreRollVideoInterval() * 1000L) {
            preroll = player.getPrerollUrl();
            // The time is stored as soon as the pre-roll is chosen, before playEpisode runs.
            preferences.edit().putLong(LAST_PRE_ROLL_TIME, now).apply();
        }
        player.getAudioController().playEpisode(player.getDownloadItem(), preroll);
        update();
    }

    public void update() {
        boolean playing = isPlayersEpisode() && player.getAudioController().isEpisodePlaying();
        button.setText(playing ? R.string.player_pause : R.string.player_play);
    }
}
