/*
 * Works exactly like NativeAdLoader and differs only in the ad type value it reports.
 */
package com.free.music.audio.player.chlry.dmgyz;

/**
 * Native Ad
 */
public class NativeAdLoaderVariant extends NativeAdLoader {

    public NativeAdLoaderVariant(String adId) {
        super(adId);
    }

    @Override
    public int getAdType() {
        return 9;
    }
}
