/*
 * AdMobBannerAd variant reporting ad type 11, built for type 1, compat 11.
 */
package com.free.music.audio.player.chlry.dmgyz;

public class PrimaryAd extends AdMobBannerAd {

    public PrimaryAd(String id) {
        super(id);
    }

    @Override
    public int getAdType() {
        return 11;
    }
}
