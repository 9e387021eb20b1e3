/*
 * Holds one player's schedule, set field by field: its ids, its sections, and the scrolling text
 * and feed url. The field names are the keys of the stored JSON the tests read, such as
 * sectionArrayList, scrollingText and rssUrl.
 */
package com.lanrerix.icecream.model;

import java.util.ArrayList;

/** The display player's schedule: its sections and the text or feed that scrolls below them. */
public class Player {

    private String playerId;
    private String playerCode;
    private String playerPin;
    private ArrayList<Section> sectionArrayList;
    private String scrollingText;
    private String rssUrl;

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setPlayerCode(String playerCode) {
        this.playerCode = playerCode;
    }

    public void setPlayerPin(String playerPin) {
        this.playerPin = playerPin;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes this player.
     */
    public ArrayList<Section> getSectionArrayList() {
        return sectionArrayList;
    }

    public void setSectionArrayList(ArrayList<Section> sectionArrayList) {
        this.sectionArrayList = sectionArrayList;
    }

    public void setScrollingText(String scrollingText) {
        this.scrollingText = scrollingText;
    }

    public void setRssUrl(String rssUrl) {
        this.rssUrl = rssUrl;
    }
}
