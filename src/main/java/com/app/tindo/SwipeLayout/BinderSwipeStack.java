/*
 * Lays out up to three adapter views as full-size cards on top of each other, and lets
 * BinderSwipeHelper drag the top one. fillStack pulls the next adapter positions into the bottom
 * of the stack. After a swipe the helper calls onViewSwipedTo*, which removes the card, reports
 * its tag position and refills the stack. Each time the top card changes, setTopView hands the new
 * one to the helper. A data change on the adapter rebuilds the stack from position 0, and
 * resetLast steps the stack back one card.
 */
package com.app.tindo.SwipeLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Shows the adapter's views as a stack of cards. The top card is the last child; it is the one
 * the BinderSwipeHelper moves. Each card keeps its adapter position as its tag.
 */
public class BinderSwipeStack extends ViewGroup {
    /**
     * At most this many cards are children at once; the rest of the adapter is inflated as cards
     * leave.
     */
    private static final int STACK_SIZE = 3;

    private Adapter mAdapter;
    /**
     * Any adapter change starts over from position 0, so the user's swipe progress is lost.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetStack();
        }
    };
    /**
     * The next adapter position to inflate, not the top card's position; that one comes from the
     * top card's tag.
     */
    private int mCurrentViewIndex;
    private View mTopView;
    private final BinderSwipeHelper mSwipeHelper;
    private SwipeStackListener mListener;
    private SwipeProgressListener mProgressListener;
    private int mAllowedSwipeDirections = 0;

    public BinderSwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeHelper = new BinderSwipeHelper(this, context);
        // With clipping off, a card being dragged stays visible past the stack's edges and
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * The adapter must not be null, because the observer is registered on it straight away.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        resetStack();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void setSwipeProgressListener(SwipeProgressListener listener) {
        mProgressListener = listener;
    }

    /** Starts again from the adapter's first card. */
    public void resetStack() {
        mCurrentViewIndex = 0;
        mTopView = null;
        // The helper lets go of the old top card before the cards are removed, so it never holds a
        // detached view.
        mSwipeHelper.unregisterObservedView();
        // The InLayout variants skip a layout request per view; a single requestLayout follows
        // once the stack is refilled.
        removeAllViewsInLayout();
        fillStack();
        requestLayout();
    }

    private void fillStack() {
        // Example with five items after a reset: positions 0, 1 and 2 are inflated and the index
        // ends at 3. Each new card goes in at child index 0, beneath the others, so position 0
        // stays the last child and is on top.
        while (mAdapter != null && getChildCount() < STACK_SIZE && mCurrentViewIndex < mAdapter.getCount()) {
            View card = mAdapter.getView(mCurrentViewIndex, null, this);
            card.setTag(mCurrentViewIndex);
            addViewInLayout(card, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            mCurrentViewIndex++;
        }
        setTopView();
    }

    private void setTopView() {
        View top = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        // It re-registers when the top card changes, and also whenever there is none, so the
        // helper is told when the stack is empty.
        if (top != mTopView || top == null) {
            mTopView = top;
            mSwipeHelper.registerObservedView(mTopView, getPaddingLeft(), getPaddingTop());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Clamped at 0 for padding larger than the view, because a negative EXACTLY size would be
        // invalid.
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every card gets the same rectangle inside the padding; only drawing order makes the last
        // child the top.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    public View getTopView() {
        return mTopView;
    }

    /** The adapter position of the top card, or -1 without one. */
    public int getCurrentPosition() {
        // The tag is the Integer that fillStack set; a card put back by resetLast still has its
        // old tag.
        return mTopView == null ? -1 : (Integer) mTopView.getTag();
    }

    /** 0: both ways, 1: only left, 2: only right. */
    public int getAllowedSwipeDirections() {
        return mAllowedSwipeDirections;
    }

    public void swipeTopViewToLeft() {
        if (mTopView != null) {
            mSwipeHelper.swipeViewToLeft();
        }
    }

    public void swipeTopViewToRight() {
        if (mTopView != null) {
            mSwipeHelper.swipeViewToRight();
        }
    }

    public void swipeTopViewToTop() {
        if (mTopView != null) {
            mSwipeHelper.swipeViewToTop();
        }
    }

    /**
     * Puts the last swiped card back on top and animates it in. The stack goes one step back: the
     * bottom card leaves when the stack is full, and comes again after the rewound one.
     */
    public void resetLast(View lastView, int childCount) {
        // A card that is still attached is not added again, which protects against a double
        // rewind.
        if (lastView.getParent() != null) {
            return;
        }
        // Uses the count the caller passes in, not getChildCount. Example with a full stack of
        // positions 4, 5 and 6, index 7, rewinding position 3: the card for 6 is removed and the
        // index goes back to 6, so position 6 is inflated again after 3 is swiped.
        if (childCount >= STACK_SIZE) {
            removeViewInLayout(getChildAt(0));
            mCurrentViewIndex--;
        }
        // Index -1 appends the view as the last child, which makes it the top card.
        addViewInLayout(lastView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        setTopView();
        mSwipeHelper.resetLast();
        requestLayout();
    }

    public void onSwipeStart() {
        if (mProgressListener != null) {
            mProgressListener.onSwipeStart(getCurrentPosition());
        }
    }

    public void onSwipeProgress(float progress) {
        if (mProgressListener != null) {
            mProgressListener.onSwipeProgress(getCurrentPosition(), progress);
        }
    }

    public void onSwipeEnd() {
        if (mProgressListener != null) {
            mProgressListener.onSwipeEnd(getCurrentPosition());
        }
    }

    public void onTopCardClicked(String direction, View view) {
        if (mListener != null) {
            mListener.onTopCardClicked(getCurrentPosition(), direction, view);
        }
    }

    public void onViewSwipedToLeft(View view) {
        int position = removeSwiped(view);
        if (mListener != null) {
            mListener.onViewSwipedToLeft(position, view);
        }
        nextCard();
    }

    public void onViewSwipedToRight(View view) {
        int position = removeSwiped(view);
        if (mListener != null) {
            mListener.onViewSwipedToRight(position, view);
        }
        nextCard();
    }

    public void onViewSwipedToTop(View view) {
        int position = removeSwiped(view);
        if (mListener != null) {
            mListener.onViewSwipedToTop(position, view);
        }
        nextCard();
    }

    /**
     * The tag is read after removal. mTopView is cleared first so that setTopView, called during
     * the refill, registers the new top even when it is the same view object.
     */
    private int removeSwiped(View view) {
        removeViewInLayout(view);
        mTopView = null;
        return (Integer) view.getTag();
    }

    private void nextCard() {
        fillStack();
        requestLayout();
        // Reported only once the adapter is exhausted and the last card is gone; an adapter that
        // is empty from the start never triggers it here.
        if (getChildCount() == 0 && mListener != null) {
            mListener.onStackEmpty();
        }
    }

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position, View view);

        void onViewSwipedToRight(int position, View view);

        void onViewSwipedToTop(int position, View view);

        void onTopCardClicked(int position, String direction, View view);

        void onStackEmpty();
    }

    public interface SwipeProgressListener {
        void onSwipeStart(int position);

        void onSwipeProgress(int position, float progress);

        void onSwipeEnd(int position);
    }
}
