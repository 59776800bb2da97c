/*
 * Callbacks a loader fires as its ad loads, fails, is clicked, shown or closed.
 */
package com.free.music.audio.player.chlry.dmgyz;

public interface AdEventListener {
    void onAdLoaded();

    void onAdFailed(String description);

    void onAdClicked();

    void onAdShown();

    void onAdClosed();
}
