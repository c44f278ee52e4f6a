/*
 * Stand-in for Facebook sign-in (the real SDK needs Facebook's servers and app). No account is
 * signed in unless a run or test signs one in with LoginManager.signInForRun.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final JSONObject me;

    /**
     * Takes profile fields here, unlike Facebook's constructor, which takes the token string and
     * ids.
     */
    public AccessToken(JSONObject me) {
        this.me = me;
    }

    JSONObject getMe() {
        return me;
    }
}
