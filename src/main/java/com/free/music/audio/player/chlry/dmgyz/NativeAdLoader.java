/*
 * Loads a Google Mobile Ads native express view whose size fits the screen width, and supplies a
 * view holder that puts the loaded view into an inflated layout. setPlacement must run before
 * load, because it computes adSize and adRequest. load then builds the view and passes its
 * callbacks on to the listener. setAd keeps only the newest view. The holder moves that view out
 * of any earlier parent and into its own container.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.free.music.audio.player.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

/**
 * Native Express Ad
 */
public class NativeAdLoader extends AdLoader<NativeExpressAdView> {

    private NativeExpressAdView adView;
    private AdSize adSize;
    private AdRequest adRequest;
    private int horizontalPadding;
    private int verticalPadding;

    public NativeAdLoader(String adId) {
        // The default leaves 20 dp of padding on each axis.
        this(adId, 20, 20);
    }

    public NativeAdLoader(String adId, int hpad, int vpad) {
        super(adId);
        horizontalPadding = hpad;
        verticalPadding = vpad;
    }

    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public void load(int position, final AdEventListener listener) {
        super.load(position, listener);

        adView = new NativeExpressAdView(context);

        adView.setAdUnitId(resolvePlacementId());
        // adSize is null unless setPlacement has already run.
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing is not passed on to the listener.
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailed(errorCode+"");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setAd(adView);
                listener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening is reported as a click. Leaving the app, handled above, is not passed
                // on.
                listener.onAdClicked();
            }
        });

        // The request built in setPlacement is reused for every load.
        adView.loadAd(adRequest);
    }

    @Override
    protected void setPlacement(AdsManager placement) {
        super.setPlacement(placement);

        WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Ad size in dp, derived from the screen width and clamped to the allowed range
        int screenWidthPixels = displayMetrics.widthPixels;
        // Worked example: a screen 360 dp wide gives 360 - 20 = 340 dp, which is inside the range
        // 280 to 1200.
        int adWidth = AdStratLoader.pxToDp(context, screenWidthPixels) - horizontalPadding;
        if (adWidth < 280)
            adWidth = 280;
        else if (adWidth > 1200)
            adWidth = 1200;
        // Integer math on the example gives 340 * 159 / 320 = 168, and 168 - 20 = 148, which is
        // raised to the 250 minimum. The widest case, 1200, gives 596 - 20 = 576.
        int adHeight = adWidth * 159 / 320 - verticalPadding;
        if (adHeight < 250)
            adHeight = 250;
        else if (adHeight > 1200)
            adHeight = 1200;
        adSize = new AdSize(adWidth, adHeight);
        adRequest = new AdRequest.Builder().build();
    }

    @Override
    protected void setAd(NativeExpressAdView view) {
        // The list holds at most one view, the latest one loaded.
        if (ads == null)
            ads = new ArrayList<NativeExpressAdView>();
        ads.clear();
        ads.add(view);
    }

    @Override
    public int getDisplayType() {
        return 3;
    }

    class NativeAdLoaderHolder implements AdViewHolder<NativeExpressAdView> {

        View root;
        FrameLayout container;

        @Override
        public View createView(ViewGroup containerParent) {
            root = LayoutInflater.from(context).inflate(R.layout.ad_layout2, containerParent, false);
            container = (FrameLayout) root.findViewById(R.id.ad_container);
            return root;
        }

        @Override
        public View bindView(NativeExpressAdView ad) {
            // A loaded view can have only one parent, so it is removed from the container it was
            // in before. The cast requires that parent to be a FrameLayout.
            ViewParent parent = ad.getParent();
            if (parent != null) {
                ((FrameLayout) parent).removeAllViews();
            }
            // This clears any ad shown earlier in this container.
            container.removeAllViews();
            container.addView(ad);
            return root;
        }
    }

    @Override
    public AdViewHolder createHolder() {
        return new NativeAdLoaderHolder();
    }
}
