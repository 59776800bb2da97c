/*
 * Stores the play mode as an int in the default shared preferences, through the context
 * MusicManager.init keeps, so both methods need init to have run.
 */
package com.free.music.audio.player.utils;

import android.preference.PreferenceManager;

/**
 * Player settings in the app's default preferences; reads the context MusicManager keeps.
 */
public class PreferenceUtils {
    private static final String PLAY_MODE = "play_mode";

    /**
     * 0 loop, 1 shuffle, 2 one; loop until set.
     */
    public static int getPlayMode() {
        return PreferenceManager.getDefaultSharedPreferences(MusicManager.getAppContext()).getInt(PLAY_MODE, 0);
    }

    public static void setPlayMode(int playMode) {
        // apply saves in the background; the new value is readable at once.
        PreferenceManager.getDefaultSharedPreferences(MusicManager.getAppContext()).edit().putInt(PLAY_MODE, playMode).apply();
    }
}
