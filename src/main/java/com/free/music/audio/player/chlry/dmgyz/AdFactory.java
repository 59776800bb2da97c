/*
 * Turns a Strat into a concrete AdLoader with two nested switches: createAd picks a helper by
 * strat.type, and each helper picks a loader class by strat.compant. The id handed to the loader
 * is strat.id when it is non-empty, otherwise whatever AdIdResolver looks up from compant and
 * index. Any type or compant code without a matching case leaves the result null, and
 * AdsManager.resortAds logs and skips such a Strat.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.text.TextUtils;

import com.free.music.audio.player.gg.database.Strat;

public class AdFactory {

    private static AdLoader createType3Ad(int compat, String adId) {
        AdLoader ad = null;
        switch (compat) {
            case 3:
                ad = new NativeAdLoader(adId);
                break;
            case 9:
                ad = new NativeAdLoaderVariant(adId);
                break;
            case 2:
                ad = new FacebookNativeAd(adId);
                break;
            case 8:
                ad = new FacebookNativeAdType8(adId);
                break;
            case 12:
                ad = new FacebookNativeAdType12(adId);
                break;
        }
        return ad;
    }

    public static AdLoader createAd(Strat strat) {
        final int type = strat.type;
        final int compat = strat.compant;
        // TextUtils.isEmpty treats null and empty alike, so a Strat read without an id still gets
        // a lookup. Example: type 4, compant 11, no id: AdIdResolver has no case 11 and returns
        // null, so a SecondaryAd is built with a null id.
        final String adId = TextUtils.isEmpty(strat.id) ? AdIdResolver.getAdId(strat) : strat.id;
        AdLoader ad = null;
        switch (type) {
            case 1:
                ad = createType1Ad(compat, adId);
                break;
            case 2:
                ad = createType2Ad(compat, adId);
                break;
            case 3:
                ad = createType3Ad(compat, adId);
                break;
            case 4:
                ad = createType4Ad(compat, adId);
                break;
        }
        return ad;
    }

    /**
     * Compat 11 has no entry in AdIdResolver, so a SecondaryAd made here, like a PrimaryAd in
     * createType1Ad, only gets an id when strat.id is set.
     */
    private static AdLoader createType4Ad(int compat, String adId) {
        AdLoader ad = null;
        switch (compat) {
            case 3:
                ad = new InterstitialAdLoader(adId);
                break;
            case 9:
                ad = new InterstitialAdLoaderVariant(adId);
                break;
            case 2:
                ad = new FacebookInterstitialAd(adId);
                break;
            case 8:
                ad = new FacebookInterstitialAdType8(adId);
                break;
            case 12:
                ad = new FacebookInterstitialAdType12(adId);
                break;
            case 11:
                ad = new SecondaryAd(adId);
                break;
        }
        return ad;
    }

    private static AdLoader createType2Ad(int compat, String adId) {
        return null;
    }

    private static AdLoader createType1Ad(int compat, String adId) {
        AdLoader ad = null;
        switch (compat) {
            case 3:
                ad = new AdMobBannerAd(adId);
                break;
            case 2:
                ad = new FacebookBannerAd(adId);
                break;
            case 11:
                ad = new PrimaryAd(adId);
                break;
        }
        return ad;
    }

}
