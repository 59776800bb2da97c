package com.d.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics agent the app reports to (that service is not rebuilt here). Each
 * call is written to the log instead of being sent.
 */
public class b_2 {

    private static final String TAG = "AnalyticsAgent";

    public enum a_2 {
        E_UM_NORMAL
    }

    /** Event with its values. */
    public static void a(Context context, String event, Map<String, String> map) {
        Log.i(TAG, "event " + event + " " + map);
    }

    /** Page start. */
    public static void a(String page) {
        Log.i(TAG, "page start " + page);
    }

    /** Page end. */
    public static void b(String page) {
        Log.i(TAG, "page end " + page);
    }

    /** Resume. */
    public static void b(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** Pause. */
    public static void a(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** Scenario type. */
    public static void a(Context context, a_2 type) {
        Log.i(TAG, "scenario " + type);
    }

    /** Switch a. */
    public static void a(boolean on) {
        Log.i(TAG, "switch a " + on);
    }

    /** Switch b. */
    public static void b(boolean on) {
        Log.i(TAG, "switch b " + on);
    }

    /** Switch c. */
    public static void c(boolean on) {
        Log.i(TAG, "switch c " + on);
    }
}
