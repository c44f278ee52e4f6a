/*
 * Shows one tappable emoji in a pager page, chosen by a position string from the arguments, and
 * turns a short tap into a chat reaction. onCreateView picks the images and reaction type, then
 * attaches a touch listener. The listener records the press point in fields and compares it with
 * the release point. When the movement stays within the threshold and ChatActivity.isExpanded is
 * set, it posts the type on the EventBus and starts the drop animation for the same position.
 */
package com.app.tindo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.tindo.Activity.ChatActivity;
import com.app.tindo.Services.EmojiMessageEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.pyramidions.tindo.R;


import org.greenrobot.eventbus.EventBus;

public class EmojiFragment extends Fragment {
    /**
     * The press coordinates are kept here between ACTION_DOWN and ACTION_UP, because each touch
     * event arrives as a separate callback.
     */
    private float startX;
    private float startY;
    /**
     * This is the largest movement, in view pixels on either axis, that still counts as a tap.
     */
    private int CLICK_ACTION_THRESHOLD=200;
    /**
     * This is set once in onCreateView and read later by the touch listener, so it holds the
     * reaction name for this page.
     */
    String type;

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_emoji, viewGroup, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.emoji);
        final ImageView backgroundValue = (ImageView) view.findViewById(R.id.backgroundValue);

        final GlideDrawableImageViewTarget drawableImageViewTarget = new GlideDrawableImageViewTarget(imageView);

        // Only "0", "1" and "2" are matched. Any other string, including "3", falls through to the
        // angry emoji.
        final String position = this.getArguments().getString("position");

        // Set emoji image, background and type based on position
        if (position.equalsIgnoreCase("0")) {
            Glide.with(this.getActivity()).load(R.drawable.heart_emoji_trans).into(drawableImageViewTarget);
            Glide.with(this.getActivity()).load(R.drawable.bg_heart).into(backgroundValue);
            type = "heart";
        } else if (position.equalsIgnoreCase("1")) {
            Glide.with(this.getActivity()).load(R.drawable.emoji_laugh).into(drawableImageViewTarget);
            Glide.with(this.getActivity()).load(R.drawable.bg_laugh).into(backgroundValue);
            type = "laugh";
        } else if (position.equalsIgnoreCase("2")) {
            Glide.with(this.getActivity()).load(R.drawable.wow_emoji).into(drawableImageViewTarget);
            Glide.with(this.getActivity()).load(R.drawable.bg_wow).into(backgroundValue);
            type = "wow";
        } else {
            Glide.with(this.getActivity()).load(R.drawable.angry_emoji).into(drawableImageViewTarget);
            Glide.with(this.getActivity()).load(R.drawable.bg_angry).into(backgroundValue);
            type = "angry";
        }



        // The emoji image is loaded through a GlideDrawableImageViewTarget, while the background
        // goes straight into its ImageView.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            static final int MAX_CLICK_DURATION = 200;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startX =  event.getX();
                        startY =  event.getY();

                        break;
                    }
                    // If the release is within the threshold of the press, it is a tap. For
                    // example, a press at (10,10) and a release at (150,250) give dy=240, which is
                    // more than 200, so nothing is sent.
                    case MotionEvent.ACTION_UP: {
                        float endX =  event.getX();
                        float endY =  event.getY();
                        if (isAClick(startX, endX, startY, endY)) {
                            // A tap reacts only while the chat's emoji panel flag is set.
                            // Otherwise the tap is consumed and ignored.
                            if (ChatActivity.isExpanded) {

                                // The event carries the text type, while startDropping receives
                                // the original position string.
                                EventBus.getDefault().post(new EmojiMessageEvent(type));
                                ChatActivity.startDropping(position);

                            }
                        }
                        break;
                    }
                }
                // Returning true consumes ACTION_DOWN, so this view keeps receiving the gesture
                // and gets the matching ACTION_UP.
                return true;
            }
        });

        return view;
    }

    /**
     * This compares the two axes on their own, not as a diagonal distance. A move of exactly 200
     * on an axis still counts as a tap.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * The position is stored as a string because onCreateView compares it with text values such as
     * "0".
     */
    public static EmojiFragment newInstance(final String position) {
        final EmojiFragment fragment = new EmojiFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
