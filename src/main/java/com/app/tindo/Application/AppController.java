/*
 * Process-wide flag holder; the static resets to false each time the process starts.
 */
package com.app.tindo.Application;

import android.app.Application;

public class AppController extends Application {
    /** Set once the location settings check has been asked for in this process. */
    public static boolean isLocationAsk = false;
}
