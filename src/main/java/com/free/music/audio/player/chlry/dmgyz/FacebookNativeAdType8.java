/*
 * Facebook native loader reporting ad type 8, so its stored id is looked up under that type.
 */
package com.free.music.audio.player.chlry.dmgyz;

public class FacebookNativeAdType8 extends FacebookNativeAd {


    public FacebookNativeAdType8(String placementId) {
        super(placementId);
    }

    @Override
    public int getAdType() {
        return 8;
    }
}
