/*
 * Stand-in for Facebook sign-in (the real SDK needs Facebook's servers and app). No account is
 * signed in unless a run or test signs one in with LoginManager.signInForRun.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    /** The Graph "me" fields (id, first_name, last_name, [email]) of the account a run signs in. */
    private static JSONObject account;
    private static AccessToken currentToken;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Plays the user signing in to Facebook with this account on the next login; null: none. */
    public static void signInForRun(JSONObject me) {
        account = me;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentToken;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Shows no login screen and ignores the activity and permissions; it posts onCancel, or
     * onSuccess with the signInForRun account, to the main thread.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (account == null) {
                    callback.onCancel();
                } else {
                    currentToken = new AccessToken(account);
                    callback.onSuccess(new LoginResult(currentToken));
                }
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
