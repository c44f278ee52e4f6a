/*
 * A single-method callback that receives a successful JSON answer from ApiCall.
 */
package com.app.tindo.Volley;

import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccess(JSONObject result);
}
