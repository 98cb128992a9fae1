package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK class of this name, which isn't served here (no ad service
 * is rebuilt): an ad's size in dp.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;

    /**
     * The height is dropped.
     */
    public AdSize(int width, int height) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
