package com.mirabex.tunekast3.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.StationProfile;

/**
 * The station's look: its theme colour and the app's fonts (0 regular, 1 bold, 2 light).
 */
@Singleton
public class UiManager {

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
            return Color.parseColor(profile.getThemeColor());
        } catch (RuntimeException e) {
            return DEFAULT_THEME_COLOR;
        }
    }

    public CustomFont getCustomFont(int index) {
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
            textView.setTypeface(getDefaultTypeface(), current == null ? Typeface.NORMAL : current.getStyle());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setDefaultFontForView(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
