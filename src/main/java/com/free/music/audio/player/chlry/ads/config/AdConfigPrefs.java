/*
 * Stores remote ad and feature switches in the "config" preference file through AppUtils, and
 * reads a few of them back with fixed defaults. Remote states for lock, interstitial, unlock,
 * shortcut, notify bar, float, rate and APK clean are kept as strings, while counts and times are
 * ints and longs. Per-block settings such as click zone, request interval and cache interval get
 * one key per block id. Writes with a non-positive id or value leave the stored entry unchanged.
 * Show counters are read by page id and cleared together through the global application context.
 */
package com.free.music.audio.player.chlry.ads.config;

import android.content.Context;

import com.free.music.audio.player.MainApplacation;
import com.free.music.audio.player.common.util.AppUtils;

/**
 * 远程广告设置，保存
 */
public class AdConfigPrefs {
    //远程缓存状态
    public static void setRemoteCacheState(Context ctx, int state) {
        AppUtils.setPref(ctx, "config", "remote_cache_state", state);
    }

    public static void setRemoteLockState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_lock_state", state);
    }

    public static void setInitServerTime(Context ctx, long time) {
        AppUtils.setPref(ctx, "config", "init_server_time", time);
    }

    //判断是否允许锁屏
    public static boolean isUserLockEnabled(Context ctx) {
        // Defaults to false, so the user lock switch counts as off until something writes
        // "user_lock_state" as true.
        return (Boolean) AppUtils.getPref(ctx, "config", "user_lock_state", Boolean.class, false);
    }

    public static void setRemoteSnmCount(Context ctx, int count) {
        AppUtils.setPref(ctx, "config", "remote_snm_count", count);
    }

    public static void setRemote1002Time(Context ctx, long time) {
        AppUtils.setPref(ctx, "config", "remote_1002_time", time);
    }

    //远程插屏广告的状态
    public static void setRemoteInterstitialState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_interstitial_state", state);
    }

    public static void setRemoteUnlockState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_unlock_state", state);
    }

    //remote_shortcut_state
    public static void setRemoteShortcutState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_shortcut_state", state);
    }

    public static void setRemoteNotifyBarState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_notifybar_state", state);
    }

    public static void setRemoteFloatState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_float_state", state);
    }

    //remote_gprate_state
    public static void setRemoteGpRateState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_gprate_state", state);
    }

    //判断是否允许设置快捷方式
    public static boolean isUserShortcutEnabled(Context ctx) {
        return (Boolean) AppUtils.getPref(ctx, "config", "user_shortcut_state", Boolean.class, false);
    }

    public static boolean isUserFloatEnabled(Context ctx) {
        return (Boolean) AppUtils.getPref(ctx, "config", "user_float_state", Boolean.class, false);
    }

    public static String getRemoteLockState(Context ctx) {
        // Returns the empty string when no remote lock state has been stored yet.
        return (String) AppUtils.getPref(ctx, "config", "remote_lock_state", String.class, "");
    }

    public static void setRemoteApkCleanState(Context ctx, String state) {
        AppUtils.setPref(ctx, "config", "remote_apkclean_state", state);
    }

    public static long getInitServerTime(Context ctx) {
        return (Long) AppUtils.getPref(ctx, "config", "init_server_time", Long.class, 0);
    }

    private static String cache = null;

    /**
     * Non-positive ids are ignored, so the old stored zone stays. Each block has its own key, e.g.
     * block 5 uses "ad_click_zone_key5".
     */
    public static void setAdClickZone(Context ctx, int adBlockId, int clickZone) {
        // The zone must also be positive; a zero click zone, for example, is not written and the
        // earlier value remains.
        if (adBlockId > 0 && clickZone > 0)
            AppUtils.setPref(ctx, "config", "ad_click_zone_key" + adBlockId, clickZone);
    }

    public static int getAdShowCount(int pageId) {
        int result = 0;
        // Only pages 2 and 3 have counters, on keys "ad_show_count" and "ad_show_count_1"; any
        // other page id, such as 1, yields 0 without reading preferences.
        if (pageId == 2) {
            result = (int) AppUtils.getPref(MainApplacation.appContext, "config",
                    "ad_show_count", Integer.class, 0);
        } else if (pageId == 3) {
            result = (int) AppUtils.getPref(MainApplacation.appContext, "config",
                    "ad_show_count_1", Integer.class, 0);
        }
        return result;
    }

    /**
     * Zeroes both page counters read by getAdShowCount; it uses the global application context, so
     * callers pass no context.
     */
    public static void resetAdShowCounts() {
        AppUtils.setPref(MainApplacation.appContext, "config",
                "ad_show_count", 0);
        AppUtils.setPref(MainApplacation.appContext, "config",
                "ad_show_count_1", 0);
    }

    public static void setAdRequestInterval(Context ctx, int blockId, long interval) {
        // Stored per block under "ad_req_interval_key" plus the id, e.g. block 4 uses
        // "ad_req_interval_key4"; zero or negative intervals are skipped.
        if (blockId > 0 && interval > 0)
            AppUtils.setPref(ctx, "config", "ad_req_interval_key" + blockId, interval);
    }

    public static void setAdCacheInterval(Context ctx, int blockId, long interval) {
        // Same rule as the request interval, on per-block keys such as "ad_cac_interval_key4".
        if (blockId > 0 && interval > 0)
            AppUtils.setPref(ctx, "config", "ad_cac_interval_key" + blockId, interval);
    }

}
