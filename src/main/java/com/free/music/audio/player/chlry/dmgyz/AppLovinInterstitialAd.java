/*
 * Presents the parent's AppLovin ad as an interstitial. load reuses the parent's fetch and also
 * publishes the listener and this loader in static fields, where other code, such as the activity
 * launched by show, can reach them. show either draws into a given container through the base path
 * or launches AdActivity with the placement, ad type, display type and default id as extras.
 * Because the fields are static, the most recent load of any instance wins.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.free.music.audio.player.R;
import com.free.music.audio.player.chlry.ads.config.PrefUtils;
import com.free.music.audio.player.chlry.dmgyz.act.AdActivity;

public class AppLovinInterstitialAd extends AppLovinNativeAd {

    /**
     * Listener from the most recent load by any instance; the button's click handler reports
     * through it.
     */
    public static AdEventListener shownListener;

    public static AdLoader activeAd;

    public AppLovinInterstitialAd(String placementId) {
        super(placementId);
    }

    @Override
    public void load(int position, AdEventListener listener) {
        super.load(position, listener);
        shownListener = listener;
        activeAd = this;
    }

    @Override
    public void show(ViewGroup parent) {
        if (parent != null) {
            super.show(parent);
        } else {
            Intent intent = new Intent(context, AdActivity.class);
            // NEW_TASK is required when starting an activity from a context that is not an
            // Activity; CLEAR_TOP closes any activities above an AdActivity already in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_position", placement.getPlacement());
            intent.putExtra("key_source", getAdType());
            intent.putExtra("key_type", getDisplayType());
            intent.putExtra("key_default_id", placementId);
            context.startActivity(intent);
        }
    }

    @Override
    public int getDisplayType() {
        return 4;
    }

    @Override
    public AdViewHolder createHolder() {
        return new AppLovinInterstitialAdHolder();
    }

    @Override
    public void release() {
        // The base release reports onAdClosed only once per load cycle.
        super.release();
        // Cleared so the static field no longer points at a released loader; a newer loader stays.
        if (activeAd == this) {
            activeAd = null;
        }
    }


    /**
     * Raw holder, so bindView receives Object and casts it to AppLovinAdData.
     */
    public class AppLovinInterstitialAdHolder implements AdViewHolder {

        View rootView;

        private ImageView mainImage;
        private ImageView iconImage;

        private TextView titleView;
        private TextView descView;
        private Button ctaButton;


        @Override
        public View createView(ViewGroup parent) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout_match,
                    null);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The view is attached here, but the base showAd then clears the container and re-adds
            // it, carrying the LinearLayout params set next.
            parent.addView(rootView, relParams);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.ad_container);
            View contentView =
                    LayoutInflater.from(context).inflate(R.layout.layout_applovin_interstitial, layout, true);
            mainImage = (ImageView) contentView.findViewById(R.id.iv_big_image);
            iconImage = (ImageView) contentView.findViewById(R.id.iv_little_image);
            titleView = (TextView) contentView.findViewById(R.id.tv_ad_title);
            descView = (TextView) contentView.findViewById(R.id.tv_ad_desc);
            ctaButton = (Button) contentView.findViewById(R.id.btn_ad_download);
            return rootView;
        }

        @Override
        public View bindView(Object dataObject) {
            final AppLovinAdData ad = (AppLovinAdData) dataObject;
            titleView.setText(ad.headline);
            descView.setText(ad.mainText);
            ctaButton.setText(ad.ctaText);
            // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache, so each
            // image is fetched afresh.
            Picasso.with(context)
                    .load(ad.mainImageUrl)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(mainImage);
            Picasso.with(context)
                    .load(ad.iconUrl)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(iconImage);
            ctaButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Any failure opening the link is swallowed; the finally block still
                        // reports the click to the static listener.
                        PrefUtils.openUrl(context, null, ad.actionUrl);
                    } catch (Exception e) {

                    } catch (Throwable e) {

                    } finally {
                        shownListener.onAdClicked();
                    }
                }
            });
            return rootView;
        }
    }
}
