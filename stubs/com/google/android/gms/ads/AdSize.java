package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK class of this name, which isn't served here (no ad service
 * is rebuilt): an ad's size in dp.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
