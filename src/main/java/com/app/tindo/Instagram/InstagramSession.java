/*
 * Reads the Instagram id and token that AppSettings stores; nothing here writes or caches them.
 */
package com.app.tindo.Instagram;

import android.content.Context;

import com.app.tindo.Helper.AppSettings;

/**
 * The signed-in user's Instagram sender id and token, as stored from the profile.
 */
public class InstagramSession {
    private final AppSettings appSettings;

    public InstagramSession(Context context) {
        // Both getters read AppSettings on each call, so they return whatever was stored most
        // recently.
        appSettings = new AppSettings(context);
    }

    public String getId() {
        return appSettings.getInstagramId();
    }

    public String getAccessToken() {
        return appSettings.getInstagramToken();
    }
}
