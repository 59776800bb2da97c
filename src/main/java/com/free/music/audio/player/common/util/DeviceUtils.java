/*
 * Reads Settings.Secure.ANDROID_ID through MainApplacation.appContext, which must already be set.
 */
package com.free.music.audio.player.common.util;

import android.provider.Settings;

import com.free.music.audio.player.MainApplacation;

public class DeviceUtils {

    public static String getAndroidId() {
        return Settings.Secure.getString(MainApplacation.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
