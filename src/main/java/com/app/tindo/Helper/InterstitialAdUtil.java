/*
 * Keeps a target value and a listener, and answers each requestAd call at once, on the caller's
 * thread, by calling the listener's failure method with that target.
 */
package com.app.tindo.Helper;

import android.content.Context;
import android.util.Log;

/**
 * Full-screen ads between screens. The app ships no ad network, so no ad ever loads:
 * requestAd(goTo) reports onAdFailedToLoad(goTo) and the caller goes on to goTo.
 */
public class InterstitialAdUtil {
    private static final String TAG = "InterstitialAdUtil";
    private FullScreenAdListener listener;
    /**
     * Stays -1 until setGoTo or requestAd stores a value.
     */
    private int goTo = -1;

    public interface FullScreenAdListener {
        void onAdvClosed(int goTo);

        void onAdFailedToLoad(int goTo);
    }

    public InterstitialAdUtil(Context context) {
    }

    public void setGoTo(int goTo) {
        this.goTo = goTo;
    }

    public void setListener(FullScreenAdListener listener) {
        this.listener = listener;
    }

    public void requestNewAd() {
        Log.d(TAG, "requestNewAd: no ad network, nothing loaded");
    }

    /**
     * The callback runs before requestAd returns, so the listener must be set first; with no
     * listener the call only stores goTo.
     */
    public void requestAd(int goTo) {
        this.goTo = goTo;
        if (listener != null) {
            listener.onAdFailedToLoad(this.goTo);
        }
    }
}
