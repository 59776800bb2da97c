package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (the ad service is not rebuilt here): it carries
 * nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Its Builder sets no options.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
