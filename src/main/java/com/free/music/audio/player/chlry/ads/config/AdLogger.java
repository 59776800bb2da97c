/*
 * Turns numeric page, ad source and ad style ids into readable analytics event names and sends
 * them, tagged with the device country, through Analytics.onEvent. Each public log method builds a
 * name of the form page_source_style_suffix, with "unknown" for any id not mapped, and also writes
 * the event to logcat. The static context and locationInfo are set only by init, which therefore
 * has to run before any logging.
 */
package com.free.music.audio.player.chlry.ads.config;

import android.content.Context;
import android.util.Log;

import com.tracking.event.Analytics;
import com.free.music.audio.player.common.location.LocationInfo;

import java.util.HashMap;

public class AdLogger {
    public static Context context;
    private static LocationInfo locationInfo;
    private static final String TAG = AdLogger.class.getSimpleName();

    /**
     * Page ids are not contiguous; for example 5, 6 and 9 fall to the default and give "unknown".
     */
    private static String getPageName(int page) {
        switch (page) {
            case 1:
                return "main";
            case 3:
                return "PLAYING";
            case 2:
                return "SEARCH";
            case 4:
                return "splash";
            case 8:
                return "splash1";
            case 7:
                return "lock";
            case 50:
                return "GENRES";
            case 61:
                return "GENRES_1";
            case 62:
                return "GENRES_2";
            case 63:
                return "GENRES_3";


            case 51:
                return "GENRES1";
            case 52:
                return "GENRES2";
            case 53:
                return "GENRES3";
            case 54:
                return "GENRES4";

            default:
                return "unknown";
        }
    }

    private static String getSourceName(int source) {
        switch (source) {
            case 3:
                return "admob";
            case 9:
                return "admob2";
            case 11:
                return "adx";
            case 2:
                return "fb";
            case 8:
                return "fb2";
            case 4:
                return "applovin";

            case 1:
                return "ziyou";
            default:
                return "unknown";

        }
    }

    private static String getStyleName(int style) {
        switch (style) {
            case 2:
                return "bigbanner";
            case 1:
                return "banner";
            case 4:
                return "int";
            case 3:
                return "native";
            default:
                return "unknown";
        }
    }

    public static void logLoad(int pageId, int sourceId, int styleId) {
        // For example logLoad(3, 2, 4) sends "PLAYING_fb_int_load_count".
        logEvent(getPageName(pageId) + "_" + getSourceName(sourceId) + "_" + getStyleName(styleId) + "_load_count");
    }

    public static void logLoadError(int pageId, int sourceId, int styleId, String error) {
        // The error text is sent as the "adError" parameter, not as part of the event name.
        logEventWithError(getPageName(pageId) + "_" + getSourceName(sourceId) + "_" + getStyleName(styleId) + "_error_count", error);
    }

    public static void logShow(int pageId, int sourceId, int styleId) {
        logEvent(getPageName(pageId) + "_" + getSourceName(sourceId) + "_" + getStyleName(styleId) + "_show_count");
    }

    public static void logClick(int pageId, int sourceId, int styleId) {
        logEvent(getPageName(pageId) + "_" + getSourceName(sourceId) + "_" + getStyleName(styleId) + "_click_count");
    }

    /**
     * Must run before any log call, because logEvent dereferences locationInfo.
     */
    public static void init(Context ctx) {
        context = ctx;
        // Each init call replaces the stored context and creates a fresh LocationInfo.
        locationInfo = new LocationInfo(context);
    }

    public static void logEvent(String event) {
        Log.e(TAG, event);
        // Only the country is attached as an event parameter here.
        HashMap map = new HashMap();
        map.put("country", locationInfo.getCountry());
        Analytics.onEvent(context, event, map);
    }

    public static void logEventWithError(String event, String error) {
        Log.e(TAG, event + " --- e:" + error);
        HashMap map = new HashMap();
        map.put("adError", error);
        map.put("country", locationInfo.getCountry());
        Analytics.onEvent(context, event, map);
    }
}
