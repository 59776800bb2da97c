/*
 * One size, no dimensions.
 */
package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdSize (the ad service is not rebuilt here).
 */
public class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}
