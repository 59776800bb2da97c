package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads native express view (the ad service is not rebuilt here): it
 * behaves as the banner stand-in does, a frame showing "Sample ad" whose load answers once, on
 * the main looper, as loaded.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
