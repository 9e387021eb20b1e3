/*
 * Keeps the loaded players in a static list that is read directly; the single instance from
 * getGlobal holds no state.
 */
package com.lanrerix.icecream.utils;

import com.lanrerix.icecream.model.Player;

import java.util.ArrayList;

/** The state that the app's screens share. */
public class Global {

    private static final Global global = new Global();

    public static ArrayList<Player> playerArrayList = new ArrayList<>();

    public static Global getGlobal() {
        return global;
    }
}
