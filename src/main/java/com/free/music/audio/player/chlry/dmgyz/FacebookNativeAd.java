/*
 * Loads a Facebook NativeAd with the resolved id, stores it once the SDK reports it loaded, and
 * relays click, load and error events. The holder fills icon, title, body and call-to-action
 * views, sizes the media view from the cover image and the screen, adds the AdChoices icon once,
 * and registers the content view so the SDK handles clicks. release destroys the native ad without
 * calling the base release.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.free.music.audio.player.R;

public class FacebookNativeAd extends AdLoader<NativeAd> {


    private NativeAd nativeAd;

    private FacebookNativeAdHolder holder = new FacebookNativeAdHolder();

    public FacebookNativeAd(String placementId) {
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
        // context comes from setPlacement, which must run first.
        nativeAd = new NativeAd(context, id);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {

                listener.onAdClicked();
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The NativeAd is stored before onAdLoaded so showAd can find it when the listener
                // reacts.
                setAd(nativeAd);
                listener.onAdLoaded();
            }

            @Override
            public void onError(Ad ad, AdError error) {

                listener.onAdFailed("" + error.getErrorCode());
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public int getDisplayType() {
        return 3;
    }

    @Override
    public AdViewHolder createHolder() {
        return new FacebookNativeAdHolder();
    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    class FacebookNativeAdHolder implements AdViewHolder<NativeAd> {
        View rootView;
        View contentView;
        ImageView iconImage;
        TextView titleView;
        TextView bodyView;
        MediaView mediaView;
        Button ctaButton;
        FrameLayout imageContainer;
        AdChoicesView adChoicesView;

        @Override
        public View createView(ViewGroup parent) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);
            FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.ad_container);

            // With attachToRoot true, inflate returns the ad_container, so contentView is that
            // container and registration covers all of it.
            contentView = LayoutInflater.from(context).inflate(R.layout.facebook_native_ads, layout, true);
            iconImage = (ImageView) contentView.findViewById(R.id.nativeAdIcon);
            titleView = (TextView) contentView.findViewById(R.id.nativeAdTitle);
            bodyView = (TextView) contentView.findViewById(R.id.nativeAdBody);
            mediaView = (MediaView) contentView.findViewById(R.id.nativeAdMedia);
            ctaButton = (Button) contentView.findViewById(R.id.nativeAdCallToAction);
            imageContainer = (FrameLayout) contentView.findViewById(R.id.layout_fb_image);
            return rootView;
        }

        @Override
        public View bindView(NativeAd ad) {
            // The tag marks a holder as bound: a second bindView on the same holder returns the
            // existing view unchanged. createHolder builds a new holder each time, so each showAd
            // binds afresh.
            if (ctaButton.getTag() != null) {
                return rootView;
            }
            ctaButton.setTag(ad);
            ctaButton.setText(ad.getAdCallToAction());
            ctaButton.setVisibility(View.VISIBLE);
            titleView.setText(ad.getAdTitle());
            bodyView.setText(ad.getAdBody());
            // Null or empty body text hides the body view.
            if (TextUtils.isEmpty(ad.getAdBody())) {
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setVisibility(View.VISIBLE);
            }
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconImage);
            NativeAd.Image coverImage = ad.getAdCoverImage();
            int realWidth = coverImage.getWidth();
            int realHeight = coverImage.getHeight();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int width = dm.widthPixels - AdStratLoader.dpToPx(context, 16);// 减去边距
            // E.g. a 1080 px screen minus a 48 px margin gives 1032; a 1200x628 cover then gives
            // 1032 / 1200 * 628 = 540.08, truncated to 540, kept because it is below a third of a
            // 1920 px screen height, 640. A zero cover width with a positive height gives
            // Infinity, which casts to Integer.MAX_VALUE, so the cap applies.
            int height = (int) ((double) width / realWidth * realHeight);
            height = Math.min(height, dm.heightPixels / 3);
            mediaView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            mediaView.setNativeAd(ad);
            // 自己管理广告隐私Logo
            if (adChoicesView == null) {
                // Created once per holder, as a 24 dp square at the right edge of the image
                // container.
                adChoicesView = new AdChoicesView(context, ad, true);
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(AdStratLoader.dpToPx(context, 24), AdStratLoader.dpToPx(context, 24));
                lp.gravity = Gravity.RIGHT;
                imageContainer.addView(adChoicesView, lp);
            }
            // Registers the whole content container so the SDK handles taps on it and reports them
            // through onAdClicked.
            ad.registerViewForInteraction(contentView);
            return rootView;
        }
    }
}
