/*
 * Small SharedPreferences helpers, in private mode, for reading and writing boxed primitive and
 * String values by file name and key, plus the stored advertising id, a URL opener and an
 * empty-text check. getPref picks the typed getter from the requested class, and putPref picks the
 * typed putter from the runtime class of the value.
 */
package com.free.music.audio.player.chlry.ads.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class PrefUtils {
    public static Object getPref(Context context, String sp_name, String key, java.lang.Class<?> type, Object default_value) {
        Object ret = null;
        // A null default skips the read entirely and returns null.
        if (default_value != null) {
            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            // Drops the first ten characters of the class name, so "java.lang.Integer" becomes
            // "Integer"; a class outside java.lang matches no branch and the result is null.
            String cname = type.getName().substring(0x000A);
            if (cname.equals("Boolean"))
                ret = sp.getBoolean(key, (default_value instanceof Boolean) ? ((boolean) default_value) : false);
            else if (cname.equals("Float"))
                ret = sp.getFloat(key, (default_value instanceof Float) ? ((float) default_value) : 0.0f);
            else if (cname.equals("Integer"))
                ret = sp.getInt(key, (default_value instanceof Integer) ? ((int) default_value) : 0x00);
            else if (cname.equals("Long"))
                ret = sp.getLong(key, (default_value instanceof Long) ? ((long) default_value) : 0x00L);
            else if (cname.equals("String"))
                ret = sp.getString(key, (default_value instanceof String) ? ((String) default_value) : null);
        }
        return ret;
    }

    public static String getGaid(Context context) {
        return context.getSharedPreferences("ad_preference_file_config", Context.MODE_PRIVATE).getString("gp_gaid", null);
    }

    public static void setGaid(Context context, String gaid) {
        putPref(context, "ad_preference_file_config", "gp_gaid", gaid);
    }

    public static void putPref(Context context, String sp_name, String key, Object value) {
        SharedPreferences.Editor e = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE).edit();
        // Values of any other type, including null, are not written, though the commit below still
        // runs.
        if (value instanceof Boolean) e.putBoolean(key, (boolean) value);
        else if (value instanceof Float) e.putFloat(key, (float) value);
        else if (value instanceof Integer) e.putInt(key, (int) value);
        else if (value instanceof Long) e.putLong(key, (long) value);
        else if (value instanceof String) e.putString(key, (String) value);
        // commit writes synchronously and blocks the calling thread until the file is saved.
        e.commit();
    }

    public static boolean openUrl(Context context, String title, String url) {
        try {
            if (DeviceInfo.isPackageInstalled(context, "com.android.browser")) {//包名=com.android.browser为系统浏览器
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                // Targets the built-in browser activity directly when that package is present.
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                // NEW_TASK is needed because the context passed in may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {//不存在系统浏览器，则交给其他应用打开链接地址
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
        }
        // Reached when starting the activity threw, for example when no app can handle the URL.
        return false;
    }

    public static boolean isEmpty(CharSequence text) {
        // The literal text "null" also counts as empty, so a stored "null" id is treated as
        // missing.
        return text == null || text.equals("") || text.equals("null");
    }

}
