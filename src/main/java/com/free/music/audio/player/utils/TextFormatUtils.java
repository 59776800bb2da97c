/*
 * Two pure string helpers: a clock-style duration formatter and a letters-only normaliser.
 */
package com.free.music.audio.player.utils;

import java.util.Locale;

public class TextFormatUtils {

    /**
     * Milliseconds as "mm:ss", e.g. 185000 gives "03:05".
     */
    public static String formatTime(int time) {
        // Minutes are not wrapped at 60, so 3725000 gives "62:05"; Locale.US keeps the digits
        // ASCII on any device.
        return String.format(Locale.US, "%02d:%02d", time / 60000, time / 1000 % 60);
    }

    /**
     * Keeps only the letters, lower-cased: "Hip Hop & Rap" gives "hiphoprap".
     */
    public static String filterLetters(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Character.isLetter accepts letters of any script, while digits, spaces and
            // punctuation are dropped; an empty string gives "".
            if (Character.isLetter(c)) {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }
}
