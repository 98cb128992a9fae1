/*
 * Carries a song's title, artist, album and cover-art address as plain mutable strings. Each field
 * stays null until its setter is called. Nothing here checks the values or ties them to one
 * another.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

/**
 * The details of a played song.
 */
public class SongInfo implements Serializable {

    /**
     * Fixed, so stored instances stay compatible as long as the fields keep their types.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String artist;
    private String album;
    private String coverArt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCoverArt() {
        return coverArt;
    }

    public void setCoverArt(String coverArt) {
        this.coverArt = coverArt;
    }
}
