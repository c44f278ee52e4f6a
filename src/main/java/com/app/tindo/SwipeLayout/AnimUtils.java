/*
 * Groups small animation helpers; the one here is an adapter for Animator.AnimatorListener.
 */
package com.app.tindo.SwipeLayout;

import android.animation.Animator;

public class AnimUtils {

    /**
     * An animator listener that only has to say what happens at the end.
     */
    public abstract static class AnimationEndListener implements Animator.AnimatorListener {
        /**
         * The empty bodies let a subclass implement only onAnimationEnd, which stays abstract.
         */
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
