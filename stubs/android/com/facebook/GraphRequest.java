/*
 * Stand-in for Facebook sign-in (the real SDK needs Facebook's servers and app). No account is
 * signed in unless a run or test signs one in with LoginManager.signInForRun.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the signed-in account's fields, only those asked for in "fields". */
    public void executeAsync() {
        // Makes no network call: fields come from the token's JSON and arrive on the main looper,
        // and fields the account lacks are left out, unlike Facebook's, which queries the Graph
        // API.
        final JSONObject answer = new JSONObject();
        String fields = parameters.getString("fields", "id");
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (accessToken.getMe().has(name)) {
                    answer.put(name, accessToken.getMe().get(name));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, new GraphResponse(answer));
            }
        });
    }
}
