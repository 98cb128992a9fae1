package com.mirabex.tunekast3.ui.controls;

import android.text.TextUtils;

/**
 * The now-playing line of the player.
 */
public class NewRadioCurrentPlayingControl {

    /** "title - subtitle", or whichever of the two is there. */
    public static String concatTitleAndSubtitle(String title, String subtitle) {
        // With no title the subtitle comes back unchanged, even when it is null or empty.
        if (TextUtils.isEmpty(title)) {
            return subtitle;
        }
        return TextUtils.isEmpty(subtitle) ? title : title + " - " + subtitle;
    }
}
