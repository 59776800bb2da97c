/*
 * Loads a full-screen Google Mobile Ads interstitial for the placement id from resolvePlacementId
 * and passes its callbacks on to an AdEventListener. Each load builds a new InterstitialAd and
 * stores it through setAd only after it loads, and show then displays that instance, so load must
 * run before show.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial Ad
 */
public class InterstitialAdLoader extends AdLoader<InterstitialAd> {

    private InterstitialAd interstitialAd;

    public InterstitialAdLoader(String adId) {
        super(adId);
    }

    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public void load(int position, final AdEventListener listener) {
        super.load(position, listener);

        // Every load replaces the previous InterstitialAd, and the listener below is tied to this
        // new instance.
        interstitialAd = new InterstitialAd(context);

        interstitialAd.setAdUnitId(resolvePlacementId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailed(errorCode+"");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app after a tap is reported to the listener as a click.
                listener.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is stored before the listener is told, so a listener that shows it at
                // once finds it ready.
                setAd(interstitialAd);
                listener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdShown();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void show(ViewGroup container) {
        // The container is ignored, because an interstitial draws its own full-screen window.
        interstitialAd.show();
    }

    @Override
    public int getDisplayType() {
        return 4;
    }

    @Override
    public AdLoader.AdViewHolder createHolder() {
        return null;
    }
}
