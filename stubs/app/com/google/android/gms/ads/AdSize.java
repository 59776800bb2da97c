/*
 * Only LARGE_BANNER; sizes cannot be read back.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads size (the ad service is not rebuilt here): width and height
 * in dp.
 */
public class AdSize {

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
