/*
 * Switches a downloads row's play control among three images kept in one layout, so the row shows
 * playing, stopped or loading.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;

/**
 * The play button of a downloads row: one of its play, stop and load images shows.
 */
public class PodcastEpisodePlayButton {

    private final RelativeLayout layout;

    public PodcastEpisodePlayButton(RelativeLayout layout) {
        this.layout = layout;
    }

    /**
     * Every call sets all three images, so whatever showed before, only the image matching id ends
     * VISIBLE and the other two become GONE, taking no space.
     */
    private void show(int id) {
        for (int image : new int[]{R.id.player_play_image_view, R.id.player_stop_image_view, R.id.player_load_image_view}) {
            layout.findViewById(image).setVisibility(image == id ? View.VISIBLE : View.GONE);
        }
    }

    public void showPlayButton() {
        show(R.id.player_play_image_view);
    }

    public void showStopButton() {
        show(R.id.player_stop_image_view);
    }

    public void showLoadButton() {
        show(R.id.player_load_image_view);
    }
}
