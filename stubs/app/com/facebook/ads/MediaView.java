package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Facebook Audience Network's cover image view (the ad service is not rebuilt here):
 * a frame that turns plain grey when given an ad.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ad's content is ignored, and no image loads.
     */
    public void setNativeAd(NativeAd ad) {
        setBackgroundColor(Color.GRAY);
    }
}
