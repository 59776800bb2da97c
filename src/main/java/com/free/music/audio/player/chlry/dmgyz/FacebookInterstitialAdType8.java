/*
 * Facebook interstitial loader reporting ad type 8, which resolvePlacementId uses to look up its
 * stored id.
 */
package com.free.music.audio.player.chlry.dmgyz;

public class FacebookInterstitialAdType8 extends FacebookInterstitialAd {


    public FacebookInterstitialAdType8(String placementId) {
        super(placementId);
    }

    @Override
    public int getAdType() {
        return 8;
    }
}
