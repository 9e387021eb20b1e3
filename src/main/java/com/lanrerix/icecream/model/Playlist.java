/*
 * Holds one playlist of a section: its id, its name, its from and to times as text, and its items;
 * only the item list can be read back. An empty item list is allowed, and the tests expect the
 * walk to step over such a playlist.
 */
package com.lanrerix.icecream.model;

import java.util.ArrayList;

/** A named playlist of a section, played between its from and to times. */
public class Playlist {

    private String playlistId;
    private String playlistName;
    private String fromTime;
    private String toTime;
    private ArrayList<Content> contentArrayList;

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public ArrayList<Content> getContentArrayList() {
        return contentArrayList;
    }

    public void setContentArrayList(ArrayList<Content> contentArrayList) {
        this.contentArrayList = contentArrayList;
    }
}
