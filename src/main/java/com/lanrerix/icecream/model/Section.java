/*
 * Holds one screen section: its id, its two sizes as text (the tests expect a vertical size of
 * "270"), and its playlists, which reach their items through Playlist. A section may have no
 * playlists at all.
 */
package com.lanrerix.icecream.model;

import java.util.ArrayList;

/** One area of the screen, with its size and its playlists. */
public class Section {

    private String sectionId;
    private String horizontalSize;
    private String verticalSize;
    private ArrayList<Playlist> playlistArrayList;

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setHorizontalSize(String horizontalSize) {
        this.horizontalSize = horizontalSize;
    }

    public void setVerticalSize(String verticalSize) {
        this.verticalSize = verticalSize;
    }

    public ArrayList<Playlist> getPlaylistArrayList() {
        return playlistArrayList;
    }

    public void setPlaylistArrayList(ArrayList<Playlist> playlistArrayList) {
        this.playlistArrayList = playlistArrayList;
    }
}
