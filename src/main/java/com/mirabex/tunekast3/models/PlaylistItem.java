/*
 * Holds the display data of one played song as five strings that the constructor sets once and
 * nothing changes afterwards. The getters return those strings unchanged. Nothing here checks for
 * null or parses the time, title or artist text.
 */
package com.mirabex.tunekast3.models;

/**
 * A played song: cover, three lines of text (time, title, artist) and its song info address.
 */
public class PlaylistItem {

    private final String coverArt;
    private final String line1;
    private final String line2;
    private final String line3;
    private final String nextScreenUrl;

    /**
     * The arguments go in the order cover, three text lines, address. All five are Strings, so
     * swapping two of them still compiles.
     */
    public PlaylistItem(String coverArt, String line1, String line2, String line3, String nextScreenUrl) {
        this.coverArt = coverArt;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.nextScreenUrl = nextScreenUrl;
    }

    public String getCoverArt() {
        return coverArt;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getNextScreenUrl() {
        return nextScreenUrl;
    }
}
