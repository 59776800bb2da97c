package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdListener (the ad service is not rebuilt here).
 */
public interface AdListener {

    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);
}
