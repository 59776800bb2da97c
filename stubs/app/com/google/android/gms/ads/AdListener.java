package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the ad service is not rebuilt here): a class with
 * empty methods, which the app's listeners override and call through super.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
