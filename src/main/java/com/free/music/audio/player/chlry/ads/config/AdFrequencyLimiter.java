/*
 * Limits interstitial requests for one ad type in two ways: an in-memory minimum gap between
 * allowed requests, and a per-day show count kept in "ad_preference_file_config". The daily count
 * is tied to a stored day string, and canShowSplashInterstitial and recordShow both restart it
 * when that day differs from today. Callers record each actual show with recordShow so the daily
 * cap can take effect.
 */
package com.free.music.audio.player.chlry.ads.config;

import android.content.Context;
import android.text.TextUtils;

import com.free.music.audio.player.common.util.AppUtils;

/**
 * 广告请求限制器
 */
public class AdFrequencyLimiter {

    private long lastRequestTime;
    private long lastAllowedTime;
    /**
     * Default gap of 30 seconds, replaced in the constructor by the stored per-type interval when
     * that is positive.
     */
    private long intervalMillis = 30 * 1000;

    private Context context;
    private int type;

    public AdFrequencyLimiter(Context context, int type) {
        long interval = AppUtils.getAdReqInterval(context, type);
        if (interval > 0) {
            // The stored interval is in seconds, so 45 becomes 45000 ms.
            intervalMillis = interval * 1000;
        }
        this.context = context;
        this.type = type;
    }

    public boolean canShowSplashInterstitial() {

        String date = (String) AppUtils.getPref(context, "ad_preference_file_config",
                "splash_int_show_day", java.lang.String.class, "");
        String current = AppUtils.getCurrentDate();
        boolean canShow = true;
        // On a new day the stored day is updated and the count reset, so the first check of a day
        // always allows showing.
        if (TextUtils.isEmpty(date) || !date.equals(current)) {
            AppUtils.setPref(context, "ad_preference_file_config",
                    "splash_int_show_day", current);
            AppUtils.setPref(context, "ad_preference_file_config",
                    "splash_int_show_count", 0);
        } else {
            int count = (Integer) AppUtils.getPref(context, "ad_preference_file_config",
                    "splash_int_show_count", Integer.class, 0);
            // Cap of 30000 shows per day.
            if (count >= 30000) {
                canShow = false;
            }
        }
        return canShow;
    }

    public boolean shouldShow(boolean skip) {
        lastRequestTime = System.currentTimeMillis();
        // lastAllowedTime starts at 0, so the first call passes; with a 30000 ms gap, a call 10 s
        // after an allowed one returns false and one 31 s after returns true. Denied calls do not
        // move the window.
        if (skip || lastRequestTime - lastAllowedTime < intervalMillis) {
            return false;
        }

        lastAllowedTime = lastRequestTime;
        return true;
    }

    public void recordShow() {
        String date = (String) AppUtils.getPref(context, "ad_preference_file_config",
                "splash_int_show_day", java.lang.String.class, "");
        String current = AppUtils.getCurrentDate();
        int count = 0;
        if (TextUtils.isEmpty(date) || !date.equals(current)) {
            AppUtils.setPref(context, "ad_preference_file_config",
                    "splash_int_show_day", current);
        } else {
            count = (Integer) AppUtils.getPref(context, "ad_preference_file_config",
                    "splash_int_show_count", Integer.class, 0);
        }
        // After a day change count stays 0 here, so the first show of the day stores 1.
        count = count + 1;
        AppUtils.setPref(context, "ad_preference_file_config",
                    "splash_int_show_count", count);
    }

    public int getType() {
        return type;
    }
}
