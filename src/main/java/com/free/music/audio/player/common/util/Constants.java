/*
 * Holds one text test used across the utilities; a string of spaces counts as not empty.
 */
package com.free.music.audio.player.common.util;

public class Constants {

    /**
     * True for null and for "".
     */
    public static boolean isEmptyText(String text) {
        return text == null || text.length() == 0;
    }
}
