/*
 * Fetches one AppLovin native ad over HTTP and renders it. load fills a request URL template with
 * the package name, URL-encoded device model, brand and OS version, network type, advertising id
 * and resolved placement id, then downloads and parses the XML reply on a new thread. That thread
 * stores the parsed ad with setAd and reports onAdLoaded, or reports onAdFailed, so listener
 * callbacks arrive off the main thread. The holder binds the text and images, requests the
 * impression tracker and opens the action link on click.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.content.Context;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.free.music.audio.player.R;
import com.free.music.audio.player.chlry.ads.config.DeviceInfo;
import com.free.music.audio.player.chlry.ads.config.PrefUtils;
import com.free.music.audio.player.chlry.dmgyz.net.UrlDownloader;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;

public class AppLovinNativeAd extends AdLoader<AppLovinAdData> {
    /**
     * Own copy of the listener, because the base class keeps its field private and the click
     * handler needs it.
     */
    private AdEventListener eventListener;
    private AppLovinAdData nativeAd;
    private AppLovinNativeAdHolder holder = new AppLovinNativeAdHolder();
    private Context placementContext;

    public AppLovinNativeAd(String placementId) {
        super(placementId);
    }

    /**
     * Walks the XML with a pull parser and creates a fresh AppLovinAdData at each Ad tag, so only
     * the last Ad element survives. Image, Text and Tracker tags pick their field from the first
     * attribute value that matches a known name, e.g. <Text type="cta">Install</Text> sets ctaText
     * to "Install". Any exception, including one from a field tag seen before any Ad tag, yields
     * null, as does a reply with no Ad tag.
     */
    private static AppLovinAdData parseAd(String content) {
        AppLovinAdData ad = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(content.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("Ad".equals(name)) {
                            ad = new AppLovinAdData();
                        } else if ("Image".equals(name)) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String type = parser.getAttributeValue(i);
                                if ("main".equals(type)) {
                                    // nextText reads the element text and leaves the parser on its
                                    // END_TAG, where attributes can no longer be read, so each
                                    // match breaks out of the attribute loop.
                                    ad.mainImageUrl = parser.nextText();
                                    break;
                                } else if ("icon".equals(type)) {
                                    ad.iconUrl = parser.nextText();
                                    break;
                                }
                            }
                        } else if ("Video".equals(name)) {
                            ad.videoUrl = parser.nextText();
                        } else if ("Text".equals(name)) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String type = parser.getAttributeValue(i);
                                if ("headline".equals(type)) {
                                    ad.headline = parser.nextText();
                                    break;
                                } else if ("main".equals(type)) {
                                    ad.mainText = parser.nextText();
                                    break;
                                } else if ("cta".equals(type)) {
                                    ad.ctaText = parser.nextText();
                                    break;
                                } else if ("rating".equals(type)) {
                                    ad.rating = parser.nextText();
                                    break;
                                }
                            }
                        } else if ("Action".equals(name)) {
                            ad.actionUrl = parser.nextText();
                        } else if ("Tracker".equals(name)) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String type = parser.getAttributeValue(i);
                                if ("impression".equals(type)) {
                                    ad.impressionUrl = parser.nextText();
                                    break;
                                } else if ("completion".equals(type)) {
                                    ad.completionUrl = parser.nextText();
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();

            }
        } catch (Exception e) {
            e.printStackTrace();
            ad = null;
        }
        return ad;
    }

    @Override
    public int getAdType() {
        return 4;
    }

    @Override
    public void load(int position, final AdEventListener listener) {
        super.load(position, listener);
        eventListener = listener;

        // Placeholders are swapped by plain string replace; model, brand and OS version are
        // URL-encoded, the other values go in as returned. placementContext must already be set by
        // setPlacement.
        final String src = "https://a.applovin.com/ad?sdk_key=YOUR_APPLOVIN_SDK_KEY&package_name={pkg}&format=nast&platform=android&size=NATIVE&idfa={gaid}&model={model}&brand={brand}&os={osversion}&dnt=0&network={network}&placement={adplace}"
                .replace("{pkg}", placementContext.getPackageName())
                .replace("{model}", URLEncoder.encode(DeviceInfo.getDeviceModel()))
                .replace("{brand}", URLEncoder.encode(DeviceInfo.getDeviceBrand()))
                .replace("{osversion}", URLEncoder.encode(DeviceInfo.getOsVersion()))
                .replace("{network}", DeviceInfo.getNetworkType(placementContext))
                .replace("{gaid}", DeviceInfo.getAdvertisingId(context))
                .replace("{adplace}",resolvePlacementId());
        // Cleared first so a failed download or parse reports failure instead of reusing the
        // previous ad.
        nativeAd = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = UrlDownloader.download(src);
                // A null or empty download skips parsing, leaving nativeAd null and so reporting
                // failure.
                if (bytes != null && bytes.length > 0) {
                    nativeAd = parseAd(new String(bytes));
                }
                if (nativeAd == null) {
                    listener.onAdFailed("applovin load error");
                } else {
                    // setAd runs before onAdLoaded so the ad is already in the list when the
                    // listener reacts.
                    setAd(nativeAd);
                    listener.onAdLoaded();
                }
            }
        }).start();
    }

    @Override
    protected void setPlacement(AdsManager placement) {
        super.setPlacement(placement);
        // Kept apart from the inherited context, though both hold the manager's context.
        placementContext = placement.context;
    }

    @Override
    public boolean hasValidId() {
        // Reports a usable id in every case, unlike the base check on resolvePlacementId.
        return true;
    }

    @Override
    public int getDisplayType() {
        return 3;
    }

    @Override
    public AdViewHolder createHolder() {
        return new AppLovinNativeAdHolder();
    }

    class AppLovinNativeAdHolder implements AdViewHolder<AppLovinAdData> {

        ImageView mainImage;
        ImageView iconImage;
        TextView titleView;
        TextView descView;
        /**
         * Declared as TextView though createView stores a Button there.
         */
        TextView ctaButton;
        View rootView;
        View contentView;

        private void loadImage(ImageView view, String url) {
            Picasso.with(context).load(url).into(view);
        }

        @Override
        public View createView(ViewGroup parent) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ad_layout, parent, false);
            FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.ad_container);
            // With attachToRoot true, inflate returns the ad_container itself, so contentView and
            // its click listener cover the whole container.
            contentView = LayoutInflater.from(context).inflate(R.layout.applovin_native_ads, layout, true);
            mainImage = (ImageView) contentView.findViewById(R.id.iv_big_image);
            iconImage = (ImageView) contentView.findViewById(R.id.iv_little_image);
            titleView = (TextView) contentView.findViewById(R.id.tv_ad_title);
            descView = (TextView) contentView.findViewById(R.id.tv_ad_desc);
            ctaButton = (Button) contentView.findViewById(R.id.btn_ad_download);
            return rootView;
        }

        @Override
        public View bindView(final AppLovinAdData ad) {
            loadImage(mainImage, ad.mainImageUrl);
            loadImage(iconImage, ad.iconUrl);
            titleView.setText(ad.headline);
            descView.setText(ad.mainText);
            ctaButton.setText(ad.ctaText);
            // The impression URL is requested through the same downloader as the ad itself, here
            // on the thread that binds the view.
            UrlDownloader.download(ad.impressionUrl);
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click is reported before the link is opened; any failure opening it is
                    // swallowed.
                    eventListener.onAdClicked();
                    try {
                        PrefUtils.openUrl(placementContext, null, ad.actionUrl);
                    } catch (Exception e) {

                    } catch (Throwable e) {

                    }
                }
            });
            // showAd ignores this value and adds the view returned by createView.
            return null;
        }

    }
}
