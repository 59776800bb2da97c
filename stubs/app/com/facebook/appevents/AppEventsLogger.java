package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for Facebook's app event logger (the service is not rebuilt here): does nothing.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
