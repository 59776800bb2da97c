/*
 * Loads a Facebook interstitial with the resolved id and maps its callbacks onto the listener:
 * loaded, failed, clicked, displayed as shown, dismissed as closed. The SDK draws the ad itself,
 * so show ignores the container and no holder is supplied.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAd extends AdLoader {

    private InterstitialAd interstitialAd;

    public FacebookInterstitialAd(String placementId) {
        super(placementId);
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public void load(int position, final AdEventListener listener) {
        super.load(position, listener);
        interstitialAd = new InterstitialAd(context, resolvePlacementId());
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The SDK's Ad object is stored; the raw AdLoader type lets setAd accept it.
                setAd(ad);
                listener.onAdLoaded();
            }

            @Override
            public void onError(Ad ad, AdError error) {

                listener.onAdFailed("" + error.getErrorCode());
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                listener.onAdClosed();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

                listener.onAdShown();
            }

        });
        interstitialAd.loadAd();
    }

    @Override
    public void show(ViewGroup container) {
        // Needs load to have run, since interstitialAd is null before that.
        interstitialAd.show();
    }

    @Override
    public int getDisplayType() {
        return 4;
    }

    @Override
    public AdViewHolder createHolder() {
        // With no holder the base showAd draws nothing for this loader.
        return null;
    }

    @Override
    public void release() {
        // Destroys the SDK ad without calling the base release, so here onAdClosed comes from the
        // dismiss callback, not from release.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

}
