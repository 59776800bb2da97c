/*
 * Reads device facts for ad requests: model, brand, OS release, network type and state, installed
 * packages, and an advertising id. The advertising id is cached in a static field and in
 * preferences through PrefUtils, and is refreshed by an AdvertisingIdTask running in the
 * background.
 */
package com.free.music.audio.player.chlry.ads.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.free.music.audio.player.chlry.AppContextHolder;
import com.free.music.audio.player.common.util.AppUtils;

public class DeviceInfo {
    private static String androidId = null;

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        String type = "unknown";
        // Disconnected networks and types other than Wi-Fi or mobile, such as Ethernet, all report
        // "unknown".
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "wifi";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = "mobile";
            }
        }
        return type;
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getAdvertisingId(Context ctx) {
        if (!PrefUtils.isEmpty(androidId))
            return androidId;
        // The task finishes later, so this call does not see its result; the value returned below
        // comes from preferences.
        new AdvertisingIdTask(ctx) {
            protected void onPostExecute(String id) {
                if (PrefUtils.isEmpty(id)) {
                    // With no advertising id, the Android ID is kept only in the static field, not
                    // in preferences.
                    androidId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
                } else {
                    androidId = id;
                    PrefUtils.setGaid(ctx, id);
                }
            }
        }.execute();
        androidId = PrefUtils.getGaid(ctx);
        // Before any id has been saved to preferences, this returns "none".
        return androidId != null ? androidId : "none";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNetworkAvailable() {

        boolean connected = false;
        // Both permissions are required; missing either one reports no network.
        if (!AppUtils.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return connected;
        }
        if (!AppUtils.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            return connected;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.appContext.getSystemService(AppContextHolder.appContext.CONNECTIVITY_SERVICE);
            // Any active network info counts as connected here, without the isConnected check that
            // getNetworkType applies.
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }
}
