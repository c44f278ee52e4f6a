/*
 * Stand-in for Facebook sign-in (the real SDK needs Facebook's servers and app). No account is
 * signed in unless a run or test signs one in with LoginManager.signInForRun.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here, unlike Facebook's manager, which passes login results to
                    // registered callbacks.
                    return false;
                }
            };
        }
    }
}
