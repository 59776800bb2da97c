/*
 * Facebook native loader reporting ad type 12, so its stored id is looked up under that type.
 */
package com.free.music.audio.player.chlry.dmgyz;

public class FacebookNativeAdType12 extends FacebookNativeAd {


    public FacebookNativeAdType12(String placementId) {
        super(placementId);
    }

    @Override
    public int getAdType() {
        return 12;
    }
}
