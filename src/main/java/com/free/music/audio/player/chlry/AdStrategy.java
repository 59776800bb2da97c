/*
 * Fixed position rules: sorting is enabled for every position, and only position 7 counts as an
 * interstitial slot.
 */
package com.free.music.audio.player.chlry;

public class AdStrategy {

    public static boolean isEnabled(int position) {
        return true;
    }

    public static boolean isInterstitialSlot(int position) {
        return position == 7;
    }
}
