/*
 * Stand-in for Facebook sign-in (the real SDK needs Facebook's servers and app). No account is
 * signed in unless a run or test signs one in with LoginManager.signInForRun.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
