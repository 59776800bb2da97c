/*
 * Runs startup setup: the Facebook SDK and app-event logging, the static application context,
 * Umeng analytics settings and AdLogger, then a remote config sync and an advertising id request.
 * reportStartup decides whether the config sync has to wait for a location sync first.
 */
package com.free.music.audio.player.chlry;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.free.music.audio.player.chlry.ads.config.AdLogger;
import com.free.music.audio.player.chlry.ads.config.DeviceInfo;
import com.free.music.audio.player.chlry.dmgyz.net.ConfigSync;
import com.free.music.audio.player.chlry.dmgyz.net.LocationSync;
import com.free.music.audio.player.common.location.LocationInfo;

public class SdkInitializer {

    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);

        // Stores the application context rather than the caller's context, so the static reference
        // does not hold on to an activity.
        AppContextHolder.appContext = context.getApplicationContext();
        initUmeng(context);
        AdLogger.init(context);
        reportStartup(context);

        DeviceInfo.getAdvertisingId(context);
    }

    private static void initUmeng(Context context) {
        // Uses the normal scenario with debug output off and uncaught-exception capture on.
        // Automatic activity duration tracking is turned off.
        com.umeng.analytics.MobclickAgent.setScenarioType(context, com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);
        com.umeng.analytics.MobclickAgent.setDebugMode(false);
        com.umeng.analytics.MobclickAgent.setCatchUncaughtExceptions(true);

        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
    }

    private static void reportStartup(final Context context) {
        LocationInfo locInfo = new LocationInfo(context);
        // With no stored country, the location sync runs first and the config sync is delayed by
        // 2000 ms. new Handler() binds to the calling thread's Looper, so this path must run on a
        // thread that has one, such as the main thread.
        if (TextUtils.isEmpty(locInfo.getCountry())) {
            LocationSync.getInstance(context).sync();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The sync instance is named after the simple class name of the application
                    // object.
                    ConfigSync.getInstance(context, context.getApplicationContext().getClass().getSimpleName()).sync();
                }
            }, 2000L);
        } else {
            ConfigSync.getInstance(context, context.getApplicationContext().getClass().getSimpleName()).sync();
        }
    }

}
