/*
 * Stateless static helpers called directly by other classes. Preference access goes through
 * PrefUtils, mostly on the "config" file. The package and permission helpers use
 * MainApplacation.appContext, which must be set before they run. The lock-state getters parse the
 * stored string with CountConfig on every call, while applyKeyguard keeps one KeyguardLock across
 * calls.
 */
package com.free.music.audio.player.common.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.free.music.audio.player.MainApplacation;
import com.free.music.audio.player.activitys.PopPermissionActivity;
import com.free.music.audio.player.activitys.StartUpActivity;
import com.free.music.audio.player.chlry.CountConfig;
import com.free.music.audio.player.chlry.ads.config.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for preferences, the app's own package data, permissions and the remote
 * settings that AdConfigApi stores in the "config" preferences.
 */
public class AppUtils {

    /**
     * Held while the keyguard is disabled, so the same lock can enable it again.
     */
    private static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Callers cast the result to the type they asked for, as in (Boolean) with Boolean.class and
     * the default false.
     */
    public static Object getPref(Context context, String sp_name, String key, Class<?> type, Object default_value) {
        return PrefUtils.getPref(context, sp_name, key, type, default_value);
    }

    public static void setPref(Context context, String sp_name, String key, Object value) {
        PrefUtils.putPref(context, sp_name, key, value);
    }

    public static String getPackageName() {
        return MainApplacation.appContext.getPackageName();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * Null when the package is not found; the version helpers turn that into "" and 0.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return MainApplacation.appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The "channel" meta-data of the application, or "" when the manifest has none.
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = MainApplacation.appContext.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf also turns a numeric meta-data value such as 3 into "3".
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Today's date as yyyyMMdd, e.g. "20170315".
     */
    public static String getCurrentDate() {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void setBoostCharging(Context context, boolean enabled) {
        // Same file and key that SettingActivity reads to set its checkbox.
        setPref(context, "config", "boost_charging", enabled);
    }

    /**
     * Whether the app may draw over other apps. Before Android 6 the permission is granted at
     * install.
     */
    public static boolean isOpsAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Opens the system screen for the overlay permission, with PopPermissionActivity on top of it
     * explaining what to switch on. Does nothing when the permission is already there.
     */
    public static void initPermissions(Activity activity) {
        if (isOpsAllowed(activity)) {
            return;
        }
        // This action exists only from API 23. Below that, isOpsAllowed returns true, so this line
        // is never reached there.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        activity.startActivity(new Intent(activity, PopPermissionActivity.class));
    }

    /**
     * true disables the system keyguard, false enables it again.
     */
    public static void applyKeyguard(Context context, boolean disable) {
        // The lock is created once, from the application context, and reused, so reenableKeyguard
        // acts on the same lock that disabled the keyguard.
        if (keyguardLock == null) {
            KeyguardManager km = (KeyguardManager) context.getApplicationContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = km.newKeyguardLock("boost_charging");
        }
        if (disable) {
            keyguardLock.disableKeyguard();
        } else {
            keyguardLock.reenableKeyguard();
        }
    }

    public static int getBoostChargingBackup(Context context) {
        return getLockState(context).primary;
    }

    public static int getBoostChargingStart(Context context) {
        return getLockState(context).secondary;
    }

    public static int getBoostChargingEnd(Context context) {
        return getLockState(context).tertiary;
    }

    /**
     * Parsed afresh on each call, so each of the three getters reads the preference again.
     * primary, secondary and tertiary back the backup, start and end values.
     */
    private static CountConfig getLockState(Context context) {
        return new CountConfig((String) getPref(context, "config", "remote_lock_state", String.class, ""));
    }

    public static boolean isRemoteScEnabled(Context context) {
        // The shortcut state counts as on only when primary is exactly 1.
        return new CountConfig((String) getPref(context, "config", "remote_shortcut_state", String.class, "")).primary == 1;
    }

    /**
     * Puts a launcher shortcut to StartUpActivity (with "from" = "desktop") on the home screen.
     * Only the first call sends it; a flag in "config" remembers that it was sent.
     */
    public static void ensureShortcut(Context context) {
        if ((Boolean) getPref(context, "config", "shortcut_created", Boolean.class, false)) {
            return;
        }
        Intent launch = new Intent(context, StartUpActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.putExtra("from", "desktop");

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // "duplicate" false asks the launcher not to add a second copy. The flag below is set
        // after sending, whether or not the launcher acted on it.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        context.sendBroadcast(shortcut);
        setPref(context, "config", "shortcut_created", true);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The music API client ids kept comma-separated in "config" / "remote_sound_client_ids".
     * Empty when none are stored.
     */
    public static ArrayList<String> getRemoteSoundClientIds(Context context) {
        ArrayList<String> ids = new ArrayList<String>();
        String stored = (String) getPref(context, "config", "remote_sound_client_ids", String.class, "");
        if (!Constants.isEmptyText(stored)) {
            // The split does no trimming: "a, b" gives "a" and " b", and "a,,b" has an empty
            // middle entry. String.split drops trailing empty parts.
            ids.addAll(Arrays.asList(stored.split(",")));
        }
        return ids;
    }

    /**
     * The request interval in seconds stored for this ad type, or 0 when none is stored.
     */
    public static long getAdReqInterval(Context context, int type) {
        // The key ends in the type number: type 3 reads "ad_req_interval_key3". The stored value
        // must be a Long for this cast to succeed.
        return (Long) getPref(context, "config", "ad_req_interval_key" + type, Long.class, 0L);
    }

    /**
     * The UTC hour of day (0 to 23) of a time in epoch seconds.
     */
    public static int getHour(int seconds) {
        // Example: 90000 s / 3600 = 25, and 25 % 24 = 1. A negative input gives a negative result,
        // because Java's % keeps the sign.
        return (int) ((seconds / 3600L) % 24);
    }

    public static int getTimezoneOffsetHours() {
        // Integer division drops partial hours, so an offset of +5:30 gives 5. The offset is taken
        // at the current time, so daylight saving is included.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (3600 * 1000);
    }

    public static boolean hasPermission(String permission) {
        // Inside the app's own process, checkCallingOrSelfPermission checks the app itself.
        return MainApplacation.appContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
