/*
 * Loads a Google Mobile Ads large banner: setPlacement fixes the size and a plain request, load
 * builds an AdView with the resolved id and starts it, and the SDK callbacks store the view and
 * relay load, failure and open events to the listener. The holder moves the stored AdView into a
 * fresh layout each time it is shown.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.free.music.audio.player.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class AdMobBannerAd extends AdLoader<AdView> {


    private AdView adView;
    private AdSize adSize;
    private AdRequest adRequest;

    public AdMobBannerAd(String placementId) {
        super(placementId);
    }

    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public void load(int position, final AdEventListener listener) {
        super.load(position, listener);
        // setPlacement must have run first, because context, adSize and adRequest all come from
        // it.
        adView = new AdView(context);
        String id = resolvePlacementId();
        adView.setAdUnitId(id);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
                // The integer error code is passed on as its decimal text, e.g. 3 becomes "3".
                listener.onAdFailed("" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {

                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                // The AdView itself is the stored ad, so showAd later moves this live view into
                // the layout.
                setAd(adView);
                listener.onAdLoaded();

            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
                // An opened ad is reported to the listener as a click.
                listener.onAdClicked();

            }


        });
        adView.loadAd(adRequest);
    }

    @Override
    protected void setPlacement(AdsManager placement) {
        super.setPlacement(placement);
        adSize = AdSize.LARGE_BANNER;
        adRequest = new AdRequest.Builder().build();
    }

    @Override
    protected void setAd(AdView ad) {
        // Same as the base setAd: the list holds only the newest AdView.
        if (ads == null) {
            ads = new ArrayList<>();
        }
        ads.clear();
        ads.add(ad);
    }

    @Override
    public int getDisplayType() {
        return 1;
    }

    @Override
    public AdViewHolder createHolder() {
        return new AdMobBannerAdHolder();
    }

    class AdMobBannerAdHolder implements AdViewHolder<AdView> {

        View rootView;

        FrameLayout container;

        @Override
        public View createView(ViewGroup parent) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout2, parent, false);
            container = (FrameLayout) rootView.findViewById(R.id.ad_container);
            return rootView;
        }

        @Override
        public View bindView(AdView view) {
            // A view may have only one parent, so an AdView still inside an earlier layout is
            // detached first; addView would otherwise throw IllegalStateException. The cast
            // assumes that parent is a FrameLayout.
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
