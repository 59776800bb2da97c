/*
 * InterstitialAdLoader variant reporting ad type 11, built for type 4, compat 11.
 */
package com.free.music.audio.player.chlry.dmgyz;

public class SecondaryAd extends InterstitialAdLoader {

    public SecondaryAd(String id) {
        super(id);
    }

    @Override
    public int getAdType() {
        return 11;
    }
}
