package com.free.music.audio.player.chlry;

public class AdStrategy {

    /**
     * Returns true for every position.
     */
    public static boolean isEnabled(int position) {
        boolean enabled = true;
        return enabled;
    }

    /**
     * Only position 7 counts as an interstitial slot.
     */
    public static boolean isInterstitialSlot(int position) {
        boolean interstitial = position == 7;
        return interstitial;
    }
}
