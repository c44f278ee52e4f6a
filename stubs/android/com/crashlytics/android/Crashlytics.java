/*
 * Stand-in for Crashlytics (crash reporting; not served by the registries). Logs go to
 * android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
    public static void log(int priority, String tag, String msg) {
        // Only logs to logcat, unlike Crashlytics, which also keeps the message for crash reports.
        Log.println(priority, tag, msg);
    }
}
