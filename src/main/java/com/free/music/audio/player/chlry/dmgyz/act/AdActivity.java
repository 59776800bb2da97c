/*
 * Reads the static AppLovinInterstitialAd.activeAd once, at creation. It finishes at once when
 * that is null or holds no ads; otherwise it gives the loader's show method an empty FrameLayout
 * to fill, and keeps the loader so onDestroy can release it. A page that finished early kept no
 * loader, so it releases nothing.
 */
package com.free.music.audio.player.chlry.dmgyz.act;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.free.music.audio.player.chlry.dmgyz.AdLoader;
import com.free.music.audio.player.chlry.dmgyz.AppLovinInterstitialAd;

/**
 * Full-screen page for AppLovinInterstitialAd. It shows the ad that loader holds (the loader's
 * own view holder builds the page and reports the show to its listener), and leaving the page
 * reports the ad closed.
 */
public class AdActivity extends Activity {

    /**
     * The loader shown here, or null when there was nothing to show.
     */
    private AdLoader ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing to show once the held ad was released or never loaded.
        if (AppLovinInterstitialAd.activeAd == null || AppLovinInterstitialAd.activeAd.getAds().isEmpty()) {
            finish();
            return;
        }
        ad = AppLovinInterstitialAd.activeAd;
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        ad.show(container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release reports onAdClosed to the listener once and drops the held ad.
        if (ad != null) {
            ad.release();
        }
    }
}
