package com.tracking.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the ad event tracking service (not rebuilt here): each event and its values are
 * written to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void onEvent(Context context, String event, Map<String, String> map) {
        Log.i(TAG, "event " + event + " " + map);
    }
}
