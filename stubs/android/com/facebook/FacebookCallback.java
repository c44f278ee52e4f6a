/*
 * Stand-in for Facebook sign-in (the real SDK needs Facebook's servers and app). No account is
 * signed in unless a run or test signs one in with LoginManager.signInForRun.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
