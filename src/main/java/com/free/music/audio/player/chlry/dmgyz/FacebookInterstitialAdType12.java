/*
 * Facebook interstitial loader reporting ad type 12, which resolvePlacementId uses to look up its
 * stored id.
 */
package com.free.music.audio.player.chlry.dmgyz;

public class FacebookInterstitialAdType12 extends FacebookInterstitialAd {


    public FacebookInterstitialAdType12(String placementId) {
        super(placementId);
    }

    @Override
    public int getAdType() {
        return 12;
    }
}
