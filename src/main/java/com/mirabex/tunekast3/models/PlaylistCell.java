package com.mirabex.tunekast3.models;

/**
 * One row of the playlist: two songs, the second may be missing.
 */
public class PlaylistCell {

    private final PlaylistItem[] items = new PlaylistItem[2];

    public PlaylistCell(PlaylistItem first, PlaylistItem second) {
        items[0] = first;
        items[1] = second;
    }

    /**
     * Only index 0 or 1 is valid; any other throws ArrayIndexOutOfBoundsException, and index 1 may
     * return null.
     */
    public PlaylistItem getItem(int index) {
        return items[index];
    }

    public PlaylistItem getFirstPlaylistItem() {
        return items[0];
    }

    public PlaylistItem getSecondPlaylistItem() {
        return items[1];
    }
}
