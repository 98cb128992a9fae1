/*
 * A single injected instance that supplies the station theme colour and the fixed fonts, applies
 * fonts down a view tree, and builds and tracks episode players and share menus. Open players and
 * the share menu share one list that is searched by class. createShareMenu removes any existing
 * menu first, so at most one share menu is tracked. DataManager comes through the constructor; the
 * audio controller and downloader are injected into fields.
 */
package com.mirabex.tunekast3.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.ui.controls.PodcastPlayerPlayButton;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.PodcastDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The station's look: its theme colour and the app's fonts (0 regular, 1 bold, 2 light).
 */
@Singleton
public class UiManager {

    /**
     * Used when the profile's colour can't be parsed; the 0xFF alpha makes it opaque.
     */
    private static final int DEFAULT_THEME_COLOR = 0xFFE8541E;
    private static final CustomFont[] FONTS = {
            new CustomFont(Typeface.DEFAULT),
            new CustomFont(Typeface.DEFAULT_BOLD),
            new CustomFont(Typeface.create("sans-serif-light", Typeface.NORMAL))
    };

    private final DataManager dataManager;

    @Inject
    public UiManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /** The station's theme colour; the app's orange while no station or colour is known. */
    public int getThemeColor() {
        StationProfile profile = dataManager.getStationProfile();
        try {
            // A null profile and a null or unparseable colour string all throw RuntimeExceptions,
            // which are caught below. For example, "#1E88E5" gives 0xFF1E88E5, while "blueish"
            // falls back to the default.
            return Color.parseColor(profile.getThemeColor());
        } catch (RuntimeException e) {
            return DEFAULT_THEME_COLOR;
        }
    }

    public CustomFont getCustomFont(int index) {
        // Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return FONTS[index];
    }

    public Typeface getDefaultTypeface() {
        return FONTS[0].getTypeface();
    }

    /** Gives every text in view the default font, keeping its style. */
    public void setDefaultFontForView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // The old style is passed along so bold or italic text keeps it; a view with no
            // typeface gets NORMAL.
            textView.setTypeface(getDefaultTypeface(), current == null ? Typeface.NORMAL : current.getStyle());
        } else if (view instanceof ViewGroup) {
            // Recursion covers nested groups at any depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setDefaultFontForView(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // --- players and the share menu ---

    @Inject
    private AudioServiceController audioServiceController;
    @Inject
    private PodcastDownloader podcastDownloader;

    /** The open players and menus (PodcastPlayer, ShareController). */
    private final List<Object> players = new ArrayList<>();

    /** Builds the episode player in the activity's episode_player_relative_layout. */
    public PodcastPlayer createPodcastPlayer(Activity activity, DownloadItem item, boolean disableNextPrev) {
        // The activity must contain episode_player_relative_layout as a ViewGroup, because the
        // player inflates itself into it.
        PodcastPlayer player = new PodcastPlayer(activity, activity.findViewById(R.id.episode_player_relative_layout),
                item, disableNextPrev, audioServiceController, podcastDownloader);
        // Stays in players until removePodcastPlayer is called with it.
        players.add(player);
        return player;
    }

    public void removePodcastPlayer(PodcastPlayer player) {
        // Also disposes the player's play button, reached through CONTROL_PLAY.
        players.remove(player);
        ((PodcastPlayerPlayButton) player.getControl(PodcastPlayer.CONTROL_PLAY)).dispose();
    }

    public PodcastEpisodePlayer createPodcastEpisodePlayerForDownloads(Activity activity, RelativeLayout control, DownloadItem item) {
        return new PodcastEpisodePlayer(control, item, audioServiceController);
    }

    /** The open player or menu of class cls (the share menu sits at the bottom), or null. */
    public Object playerOfClass(int gravity, Class<?> cls) {
        // Returns the first tracked object that is an instance of cls, searching in insertion
        // order.
        for (Object player : players) {
            if (cls.isInstance(player)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Opens the share menu in container: type 2 shares an episode, any other type the podcast.
     */
    public void createShareMenu(Activity activity, HandlerWrapper handlerWrapper, RelativeLayout container, int type,
                                String trackName, String podcastImgUrl, String appSharingUrl, String unused,
                                String displayStationName, String podcastName, String episodeTitle) {
        // Closes and forgets any previous menu first, so only one share menu is tracked at a time.
        removeShareMenu();
        // Type 2 fills share_episode_text with the episode title, podcast name, station name and
        // sharing URL; other types fill share_podcast_text without the episode title.
        String text = type == 2
                ? activity.getString(R.string.share_episode_text, episodeTitle, podcastName, displayStationName, appSharingUrl)
                : activity.getString(R.string.share_podcast_text, podcastName, displayStationName, appSharingUrl);
        // The ShareController adds its view to container in its constructor, so the menu shows at
        // once.
        players.add(new ShareController(activity, container, text));
    }

    public void removeShareMenu() {
        ShareController menu = (ShareController) playerOfClass(Gravity.BOTTOM, ShareController.class);
        if (menu != null) {
            menu.close();
            // Dropped from the list after close, so playerOfClass stops finding it.
            players.remove(menu);
        }
    }

    /** Back closes an open share menu first. */
    public boolean handleBackPressed(Activity activity) {
        ShareController menu = (ShareController) playerOfClass(Gravity.BOTTOM, ShareController.class);
        // A menu already closed by its cancel button or a share result stays in the list without a
        // parent, so back is not consumed for it.
        if (menu != null && menu.isOpen()) {
            removeShareMenu();
            return true;
        }
        return false;
    }
}
