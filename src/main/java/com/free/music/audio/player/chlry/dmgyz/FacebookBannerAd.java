/*
 * Loads a Facebook 320x50 banner AdView with the resolved id, stores the view itself as the ad
 * once the SDK reports it loaded, and relays click, load and error events to the listener. Showing
 * moves that same live view into a fresh layout; release destroys it.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.free.music.audio.player.R;

public class FacebookBannerAd extends AdLoader<AdView> {
    private AdView adView;

    private FacebookBannerAdHolder holder = new FacebookBannerAdHolder();

    public FacebookBannerAd(String placementId) {
        super(placementId);
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public void load(int position, final AdEventListener listener) {
        super.load(position, listener);
        String id = resolvePlacementId();
        // placement.context is the same context setPlacement copied into the inherited field, so
        // setPlacement must run first.
        adView = new AdView(placement.context, id, AdSize.BANNER_320_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Stored before onAdLoaded, so the manager counts the loaded banner.
                setAd(adView);
                listener.onAdLoaded();
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // The SDK error code is passed on as decimal text.
                listener.onAdFailed("" + error.getErrorCode());
            }
        });
        adView.loadAd();
    }

    @Override
    public int getDisplayType() {
        return 1;
    }

    @Override
    public AdViewHolder createHolder() {
        return new FacebookBannerAdHolder();
    }

    @Override
    public void release() {
        // Does not call the base release, so onAdClosed is not fired and the notified flag stays
        // unchanged.
        if (adView != null) {
            adView.destroy();
        }
    }

    class FacebookBannerAdHolder implements AdViewHolder<AdView> {

        View rootView;

        FrameLayout container;
        @Override
        public View createView(ViewGroup parent) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);
            container = (FrameLayout) rootView.findViewById(R.id.ad_container);
            return rootView;
        }

        @Override
        public View bindView(AdView view) {
            // Detaches the banner from any earlier layout, since addView throws
            // IllegalStateException for a view that still has a parent; the parent is cast to
            // FrameLayout.
            ViewParent parent = view.getParent();
            if (parent !=null){
                ((FrameLayout)parent).removeAllViews();
            }
            container.removeAllViews();
            container.addView(view);
            return rootView;
        }

    }
}
