/*
 * Holds the application context in a static field set by SdkInitializer.init; it stays null until
 * then.
 */
package com.free.music.audio.player.chlry;

import android.content.Context;

/**
 * App级别的上下文-内存有效期与APP一致(安全的获取上下文)
 */
public class AppContextHolder {
    public static Context appContext = null;
}
