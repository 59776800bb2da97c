/*
 * Works exactly like InterstitialAdLoader and differs only in the ad type value it reports.
 */
package com.free.music.audio.player.chlry.dmgyz;

/**
 * Interstitial Ad
 */
public class InterstitialAdLoaderVariant extends InterstitialAdLoader {

    public InterstitialAdLoaderVariant(String adId) {
        super(adId);
    }

    @Override
    public int getAdType() {
        return 9;
    }
}
