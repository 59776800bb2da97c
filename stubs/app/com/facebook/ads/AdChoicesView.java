/*
 * Ignores its ad and expandable flag.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's ad privacy badge (the ad service is not rebuilt here):
 * an empty view.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
