/*
 * Turns touch gestures on the top card of a swipe stack into drags, taps and fling-out animations.
 * registerObservedView attaches this listener to one card and records its resting position. On
 * each ACTION_MOVE, onTouch moves the card, reports a [-1,1] progress to the stack and sends hint
 * codes to HomeFragment. On ACTION_UP, a near-stationary release counts as a tap, and
 * checkViewPosition then picks a fling or a spring-back; right and upward flings depend on the
 * like and superlike counts held in AppSettings. mListenForTouchEvents is cleared when a fling
 * starts, so a card is flung at most once until the next registration.
 */
package com.app.tindo.SwipeLayout;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.app.tindo.Fragment.HomeFragment;
import com.app.tindo.Helper.AppSettings;
import com.pyramidions.tindo.R;

public class BinderSwipeHelper implements View.OnTouchListener {

    /**
     * Owner of the cards: receives the start, progress, end, tap and swipe callbacks and supplies
     * the width, height, enabled state and allowed directions used for every decision here.
     */
    private final BinderSwipeStack mSwipeStack;

    // These variables are used to detect a click on the stackview
    private int CLICK_ACTION_THRESHOLD = 200;
    private float startX;
    private float startY;

    /**
     * True from registration until a fling starts; it gates ACTION_DOWN and every swipe method, so
     * a card already flying off cannot be flung again.
     */
    private boolean mListenForTouchEvents;
    private View mObservedView;

    /**
     * Resting position of the observed card, used as the spring-back target and as the origin for
     * drag progress.
     */
    private float mInitialX;
    private float mInitialY;

    /**
     * Tilt in degrees reached at progress ±1 and kept by a flung card; a value of 0 or less turns
     * off tilting while dragging.
     */
    private float mRotateDegrees = 30;
    /**
     * Only compared with 1: any value below 1 turns on fading during a drag.
     */
    private float mOpacityEnd = 1;
    private int mAnimationDuration = 200;

    private int mPointerId;
    /**
     * Touch-down point relative to the card; each move shifts the card by the pointer's offset
     * from it.
     */
    private int mDownX;
    private int mDownY;
    Context context;
    AppSettings appSettings;
    /**
     * Card most recently flung, kept so resetLast can animate it back.
     */
    private View mLastView;

    public BinderSwipeHelper(BinderSwipeStack stack, Context context) {
        this.context = context;
        mSwipeStack = stack;
        appSettings =new AppSettings(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                if (mListenForTouchEvents && mSwipeStack.isEnabled()) {
                    // Keeps the parent from intercepting the gesture while the card is held.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    mSwipeStack.onSwipeStart();

                    mPointerId = event.getPointerId(0);
                    try {
                        mDownX = (int) event.getX(mPointerId);
                        mDownY = (int) event.getY(mPointerId);
                    }catch (Exception e)
                    {}
                    // Claiming the DOWN event is what makes MOVE and UP events arrive here;
                    // returning false lets them go elsewhere.
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
                try {


                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    int upEndX = (int) event.getX(mPointerId);
                    int upEndY = (int) event.getY(mPointerId);

                    // a click is a release within a few pixels of the touch-down point
                    boolean isClickEventOccur = betweenExclusive(upEndX, mDownX) && betweenExclusive(upEndY, mDownY);

                    if (isClickEventOccur) {
                        Log.d("clickValue", "onTouchY: " + event.getY());
                        Log.d("clickValue", "onTouchY: " + mObservedView.getHeight());
                        String dir= "";
                        // Tap zones: with a card height of 900, a tap at y=700 leaves 200 < 300
                        // and is "click"; a tap at y=300 is "left" or "right" by which half of the
                        // width it falls in.
                        if (mObservedView.getHeight()-event.getY()<mObservedView.getHeight()/3)
                        {
                            dir="click";
                        }else  if(event.getX()<mObservedView.getWidth()/2)
                        {
                            dir="left";
                        }else {
                            dir = "right";
                        }
                        View cardView = mObservedView.findViewById(R.id.parentCardView);
                      // A tap is reported to the stack only when it lands below the top edge of
                      // parentCardView.
                      if (cardView.getY()<event.getY()) {

                          mSwipeStack.onTopCardClicked(dir, mObservedView);
                    }}
                    // Runs for taps as well; a barely moved card then falls into
                    // checkViewPosition's reset branch.
                    mSwipeStack.onSwipeEnd();
                    checkViewPosition();
                }catch (Exception e)
                {

                }
                return true;

            case MotionEvent.ACTION_MOVE:
                int pointerIndexMove = event.findPointerIndex(mPointerId);
                if (pointerIndexMove < 0) {
                    return false;
                }
                float dx = event.getX(pointerIndexMove) - mDownX;
                float dy = event.getY(pointerIndexMove) - mDownY;
                // Event coordinates are relative to the card, which itself moves, so adding the
                // offset from the grab point keeps that point under the finger.
                float newX = mObservedView.getX() + dx;
                float newY = mObservedView.getY() + dy;

                mObservedView.setX(newX);
                mObservedView.setY(newY);

                float dX = newX - mInitialX;
                float dY = newY - mInitialY;

                // sets a [-1,1] progress that can be used by the callback
                float progress = Math.min(Math.max(dX / mSwipeStack.getWidth(), -1f), 1f);
                mSwipeStack.onSwipeProgress(progress);
                // Hint codes: 0 past 80 px right, 1 past 80 px left, 2 past 40 px up while
                // horizontally within ±80; resets send 5.
                if (dX > 80) {

                    HomeFragment.update(0, dX, dY, mObservedView);

                } else if (dX < -80) {

                    HomeFragment.update(1, dX, dY, mObservedView);

                } else if (dY < -40) {

                    HomeFragment.update(2, dX, dY, mObservedView);

                }

                if (mRotateDegrees > 0) {
                    float rotation = mRotateDegrees * progress;
                    mObservedView.setRotation(rotation);
                }
                if (mOpacityEnd < 1) {
                    // Fades twice as fast as the progress grows: progress 0.25 gives alpha 0.5,
                    // and the card is fully transparent from |progress| 0.5 on.
                    float alpha = 1 - Math.min(Math.abs(progress * 2), 1f);
                    mObservedView.setAlpha(alpha);
                }
                return true;
        }

        return false;
    }

    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
    }

    /**
     * Judges the card by its centre against thirds of the stack width. Example: width 900 gives
     * boundaries 300 and 600, so a centre at x=250 flings left unless allowed directions equal 2,
     * and one at x=650 goes right unless they equal 1.
     */
    private void checkViewPosition() {
        if (!mSwipeStack.isEnabled()) {
            resetViewPosition();
            return;
        }

        float dx = mObservedView.getX() + mObservedView.getWidth() / 2;
        float dy = mObservedView.getY() + mObservedView.getHeight() / 2;

        float leftBoundary = mSwipeStack.getWidth() / 3f;
        float rightBoundary = leftBoundary * 2f;

        if (dx < leftBoundary && mSwipeStack.getAllowedSwipeDirections() != 2) {
            swipeViewToLeft(mAnimationDuration / 2);
        } else if (dx > rightBoundary && mSwipeStack.getAllowedSwipeDirections() != 1) {
            // Basic users need a nonzero remaining like count to fling right; otherwise the
            // upgrade prompt opens and the card springs back. A non-numeric stored count throws,
            // and the ACTION_UP catch absorbs it.
            if (appSettings.getUserType().equalsIgnoreCase("basic")) {
                if (Integer.parseInt(appSettings.getLikesRemaing()) != 0) {
                    swipeViewToRight(mAnimationDuration / 2);
                } else {

                    // The cast needs the context passed to the constructor to be an Activity.
                    HomeFragment.showGoldFromSwipe((Activity) context);
                    resetViewPosition();
                }
            } else {
                swipeViewToRight(mAnimationDuration / 2);
            }

        } else if (dy < leftBoundary) {
            // Upward flings need a nonzero remaining superlike count, whatever the user type.
            if (Integer.parseInt(appSettings.getSuperlikesRemaing()) != 0) {
                swipeViewToTop(mAnimationDuration);
            } else {
                HomeFragment.showGoldFromSwipe((Activity) context);
                resetViewPosition();
            }
        } else {
            resetViewPosition();
        }
    }

    /**
     * Springs the card back to its registered position with a slight overshoot and clears tilt and
     * fade; no listener, so the stack is not notified.
     */
    private void resetViewPosition() {
        HomeFragment.update(5, 0, 0, mObservedView);
        mObservedView.animate().x(mInitialX).y(mInitialY).rotation(0).alpha(1f)
                .setDuration(mAnimationDuration).setInterpolator(new OvershootInterpolator(1.4f))
                .setListener(null);
    }

    /**
     * Uses the current card's resting position as the target for the last flung card.
     */
    private void resetlastPosition() {
        if (mLastView !=null) {

            HomeFragment.update(5, 0, 0, mLastView);
            mLastView.animate().x(mInitialX).y(mInitialY).rotation(0).alpha(1f)
                    .setDuration(mAnimationDuration).setInterpolator(new OvershootInterpolator(1.4f))
                    .setListener(null);
        }
    }

    /**
     * Moves the card up by the stack height from where it is; the stack learns of the swipe only
     * when the animation ends.
     */
    private void swipeViewToTop(int duration) {
        if (!mListenForTouchEvents) return;

        mListenForTouchEvents = false;
        // Cancels any running spring-back so it does not fight the fling.
        mObservedView.animate().cancel();

        HomeFragment.setVisible(2, mObservedView);
        mLastView=mObservedView;
        mObservedView.animate().y(-mSwipeStack.getHeight() + mObservedView.getY()).rotation(-mRotateDegrees).alpha(0f)
                .setDuration(duration).setListener(new AnimUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSwipeStack.onViewSwipedToTop(mObservedView);
            }
        });
    }

    /**
     * Same pattern as the upward fling, moving left by the stack width and tilting the other way.
     */
    private void swipeViewToLeft(int duration) {
        if (!mListenForTouchEvents) return;

        mListenForTouchEvents = false;
        mObservedView.animate().cancel();
        HomeFragment.setVisible(1, mObservedView);
        mLastView=mObservedView;
        mObservedView.animate().x(-mSwipeStack.getWidth() + mObservedView.getX()).rotation(-mRotateDegrees).alpha(0f)
                .setDuration(duration).setListener(new AnimUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSwipeStack.onViewSwipedToLeft(mObservedView);
            }
        });
    }

    /**
     * Moves right by the stack width with positive tilt.
     */
    private void swipeViewToRight(int duration) {
        if (!mListenForTouchEvents) return;

        mListenForTouchEvents = false;
        mObservedView.animate().cancel();

        HomeFragment.setVisible(0, mObservedView);
        mLastView=mObservedView;
        mObservedView.animate().x(mSwipeStack.getWidth() + mObservedView.getX()).rotation(mRotateDegrees).alpha(0f)
                .setDuration(duration).setListener(new AnimUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSwipeStack.onViewSwipedToRight(mObservedView);
            }
        });
    }



    /**
     * Detaches the previous card before attaching the new one, so only one card drives this helper
     * at a time.
     */
    public void registerObservedView(View view, float initialX, float initialY) {
        if (view == null) {
            mObservedView = null;
            return;
        }
        if (mObservedView != null) {
            mObservedView.setOnTouchListener(null);
        }
        mObservedView = null;
        mListenForTouchEvents = false;

        mObservedView = view;
        mObservedView.setOnTouchListener(this);

        mInitialX = initialX;
        mInitialY = initialY;

        mListenForTouchEvents = true;
        // Lets HomeFragment prepare for the new top card once listening has resumed.
        HomeFragment.resetNext(mObservedView);
    }

    /**
     * Stops all gesture handling until the next registration.
     */
    public void unregisterObservedView() {
        if (mObservedView != null) {
            mObservedView.setOnTouchListener(null);
        }
        mObservedView = null;
        mListenForTouchEvents = false;
    }

    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    public void setRotation(float rotation) {
        mRotateDegrees = rotation;
    }

    public void setOpacityEnd(float opacityEnd) {
        mOpacityEnd = opacityEnd;
    }

    /**
     * Programmatic flings use the full duration; drag releases in checkViewPosition use half for
     * sideways flings.
     */
    public void swipeViewToLeft() {
        swipeViewToLeft(mAnimationDuration);
    }

    public void swipeViewToRight() {
        swipeViewToRight(mAnimationDuration);
    }

    public void swipeViewToTop() {
        swipeViewToTop(mAnimationDuration);
    }
    public void resetLast() {
        resetlastPosition();
    }
    /**
     * Exclusive window of 5: with y=100, x=104 passes and x=105 fails.
     */
    public static boolean betweenExclusive(int x, int y) {
        int t=5;
        return x > y - t && x < y + t;
    }
}
