/*
 * Keeps one application-wide interstitial flow for ad type 4: it lazily builds an AdsManager with
 * Facebook, AdMob and AppLovin loaders, starts loading, and shows the first available ad once
 * loading finishes. showOrLoad is the entry point; it checks the daily cap from
 * AdFrequencyLimiter, then reports an ad already on screen, shows a loaded one, or starts a load
 * whose ready listener calls tryShowPending. When a shown ad ends, the manager is destroyed and a
 * new load starts, so the next ad is prepared in advance. The loaded and showing flags are shared
 * between these callbacks.
 */
package com.free.music.audio.player.chlry.ads.config;

import android.content.Context;
import android.util.Log;

import com.free.music.audio.player.chlry.dmgyz.AdLoader;
import com.free.music.audio.player.chlry.dmgyz.AdStratLoader;
import com.free.music.audio.player.chlry.dmgyz.AdsManager;
import com.free.music.audio.player.chlry.dmgyz.AppLovinInterstitialAd;
import com.free.music.audio.player.chlry.dmgyz.FacebookInterstitialAd;
import com.free.music.audio.player.chlry.dmgyz.InterstitialAdLoader;

public class AdManager {
    private static AdManager instance;
    private static final String TAG = AdManager.class.getSimpleName();
    public AdsManager interstitial;

    private boolean loaded;
    private boolean showing = false;
    private Context context;
    private final AdFrequencyLimiter limiter;
    private AdsManager.AdEndListener listener;

    private AdManager(Context context) {
        limiter = new AdFrequencyLimiter(context, 4);
        this.context = context;
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context lets the singleton outlive any activity that asked
            // for it.
            instance = new AdManager(context.getApplicationContext());
        }

        return instance;
    }

    private boolean tryShowPending() {
        if (interstitial == null)
            return false;

        // Only the ad at index 0 of the manager is considered for showing.
        AdLoader interstitialAd = interstitial.getAd(0);
        boolean canShow = interstitialAd != null;
        // Needs all three: an ad object, a finished load, and nothing currently showing.
        if (canShow && loaded && !showing) {
            showing = true;
            interstitialAd.show(null);
            interstitial.setEndListener(new AdsManager.AdEndListener() {
                @Override
                public void onEnd() {
                    showing = false;
                    if (listener != null) {
                        listener.onEnd();
                    }
                    interstitial.destroy();
                    interstitial = null;
                    // Reloads at once so another interstitial is ready for the next request; this
                    // passes through the daily cap check again.
                    showOrLoad(true);
                }
            });
            // Each show is counted toward the daily cap checked at the start of showOrLoad.
            limiter.recordShow();
            return true;
        } else {
            return false;
        }
    }

    public AdsManager getInterstitial() {
        if (interstitial != null) {
            return interstitial;
        }

        interstitial = new AdsManager.Builder(this.context, 4)
                .addAd(new FacebookInterstitialAd("YOUR_FB_PLACEMENT_ID_1"))
                .addAd(new FacebookInterstitialAd("YOUR_FB_PLACEMENT_ID_2"))
                .addAd(new FacebookInterstitialAd("YOUR_FB_PLACEMENT_ID_3"))
                .addAd(new FacebookInterstitialAd("YOUR_FB_PLACEMENT_ID_4"))
                .addAd(new FacebookInterstitialAd("YOUR_FB_PLACEMENT_ID_5"))
                .addAd(new FacebookInterstitialAd("YOUR_FB_PLACEMENT_ID_6"))

                .addAd(new InterstitialAdLoader("YOUR_ADMOB_AD_UNIT_ID_1"))
                .addAd(new InterstitialAdLoader("YOUR_ADMOB_AD_UNIT_ID_2"))
                .addAd(new InterstitialAdLoader("YOUR_ADMOB_AD_UNIT_ID_3"))
                .addAd(new InterstitialAdLoader("YOUR_ADMOB_AD_UNIT_ID_4"))

                .addAd(new AppLovinInterstitialAd(""))
                .build();
        // The loader order above is passed through resortAds with the strategies AdStratLoader
        // returns for type 4.
        interstitial.resortAds(AdStratLoader.getAltStrats(4));
        return interstitial;
    }

    public boolean showOrLoad(boolean load) {
        if (!limiter.canShowSplashInterstitial()) {
            Log.e(TAG, "Mission complete!");
            return false;
        }

        if (showing) {
            // An ad already on screen counts as success without starting anything new.
            return true;
        }

        if (tryShowPending()) {
            return true;
        }

        if (load) {
            // A destroyed manager is dropped so a new one is built below instead of being reused.
            if (interstitial != null && interstitial.isDestroyed()) {
                interstitial = null;
            }
            if (interstitial == null) {
                interstitial = getInterstitial();
            }

            // Avoids restarting a load that is already in progress.
            if (!interstitial.isLoading()) {
                interstitial.restart();
            }

            interstitial.setClickListener(new AdsManager.AdClickListener() {

                @Override
                public void onClick() {
                    // A click also marks the ad as showing, which makes later showOrLoad calls
                    // return true early.
                    showing = true;
                }
            });

            interstitial.setReadyListener(new AdsManager.AdReadyListener() {
                @Override
                public void onReady() {
                    loaded = true;
                    tryShowPending();
                }
            });
        }

        // False here means nothing was shown yet; with load true, a show may still follow when the
        // ready callback fires.
        return false;
    }

    public void release() {
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }
}
