/*
 * Holds the player server address; PlayerServer takes its port and path from it.
 */
package com.lanrerix.icecream.utils;

public class Constant {

    /** The player server's address; the player id is appended to it. */
    public static final String PLAYER_URL = "http://localhost:8765/api/player/";
}
