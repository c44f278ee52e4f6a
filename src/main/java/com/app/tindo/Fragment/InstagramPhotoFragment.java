/*
 * Shows one page of a photo grid with up to six slots, cut from a shared array of image URLs
 * passed in with a page index. onCreateView binds the six images and six cards, then copies the
 * page's six entries into a local array. It loads each entry with Glide, then hides any card whose
 * entry is blank or missing. Each slot is handled in its own try block, so a failure in one slot
 * leaves the other five alone.
 */
package com.app.tindo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import java.util.Arrays;

public class InstagramPhotoFragment extends Fragment {
    /**
     * This holds the page index read from the arguments. Page n covers entries 6n to 6n+5 of the
     * image array.
     */
    int currentPost;
    int totalCount;
    private String TAG = InstagramPhotoFragment.class.getSimpleName();
    ImageView firstImage, secondImage, thirdImage, fourthImage, fifthImage, sixthImage;
    CardView firstCard, secondCard, thirdCard, fourthCard, fifthCard, sixthCard;

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.insta_photo_fragment, viewGroup, false);
        firstImage = (ImageView) view.findViewById(R.id.firstImage);
        secondImage = (ImageView) view.findViewById(R.id.secondImage);
        thirdImage = (ImageView) view.findViewById(R.id.thirdImage);
        fourthImage = (ImageView) view.findViewById(R.id.fourthImage);
        fifthImage = (ImageView) view.findViewById(R.id.fifthImage);
        sixthImage = (ImageView) view.findViewById(R.id.sixthImage);

        firstCard = (CardView) view.findViewById(R.id.firstCard);
        secondCard = (CardView) view.findViewById(R.id.secondCard);
        thirdCard = (CardView) view.findViewById(R.id.thirdCard);
        fourthCard = (CardView) view.findViewById(R.id.fourthCard);
        fifthCard = (CardView) view.findViewById(R.id.fifthCard);
        sixthCard = (CardView) view.findViewById(R.id.sixthCard);

        // The same full array is given to every page, and each page takes its own slice.
        final String[] instaImages = this.getArguments().getStringArray("image");

        totalCount = instaImages.length;
        currentPost = this.getArguments().getInt("position");

        // Each page shows a block of six images
        int firstIndex = 0;
        int lastIndex = 6;
        // The general formula already gives 0 and 6 for page 0, so both branches produce the same
        // range.
        if (currentPost == 0) {
            firstIndex = 0;
            lastIndex = 6;
        } else {
            // For example, page 2 gives firstIndex 12 and lastIndex 18, which selects the entries
            // at indexes 12 to 17.
            lastIndex = (currentPost + 1) * 6;
            firstIndex = currentPost * 6;
        }
        Log.d(TAG, "onCreateView: " + currentPost + "/" + firstIndex + "/" + lastIndex);
        // When lastIndex is past the end of the array, copyOfRange pads the copy with nulls. With
        // 14 images, page 2 holds entries 12 and 13 followed by four nulls, so dataArray always
        // has length 6. If firstIndex is past the end, copyOfRange throws instead.
        final String[] dataArray = Arrays.copyOfRange(instaImages, firstIndex, lastIndex);
        for (int i = 0; i < dataArray.length; i++) {
            Log.d(TAG, "onCreateView: " + dataArray[i]);
        }

        try {

            Glide.with(this.getActivity()).load(dataArray[0]).into(firstImage);

        } catch (Exception e) {
            Glide.with(this.getActivity()).load("").into(firstImage);
            firstImage.setVisibility(View.INVISIBLE);
        }

        try {

            Glide.with(this.getActivity()).load(dataArray[1]).into(secondImage);

        } catch (Exception e) {
            Glide.with(this.getActivity()).load("").into(secondImage);
            secondImage.setVisibility(View.INVISIBLE);
        }
        try {

            Glide.with(this.getActivity()).load(dataArray[2]).into(thirdImage);

        } catch (Exception e) {
            Glide.with(this.getActivity()).load("").into(thirdImage);
            thirdImage.setVisibility(View.INVISIBLE);
        }

        try {

            Glide.with(this.getActivity()).load(dataArray[3]).into(fourthImage);

        } catch (Exception e) {
            Glide.with(this.getActivity()).load("").into(fourthImage);
            fourthImage.setVisibility(View.INVISIBLE);

        }


        try {

            Glide.with(this.getActivity()).load(dataArray[4]).into(fifthImage);

        } catch (Exception e) {
            Glide.with(this.getActivity()).load("").into(fifthImage);
            fifthImage.setVisibility(View.INVISIBLE);
        }
        try {

            Glide.with(this.getActivity()).load(dataArray[5]).into(sixthImage);

        } catch (Exception e) {
            Glide.with(this.getActivity()).load("").into(sixthImage);
            sixthImage.setVisibility(View.INVISIBLE);
        }

        //Hiding Empty Cardviews

        try {
            if (dataArray[0].trim().length() == 0) firstCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            firstCard.setVisibility(View.INVISIBLE);
        }
        try {
            if (dataArray[1].trim().length() == 0) secondCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            secondCard.setVisibility(View.INVISIBLE);
        }
        try {
            if (dataArray[2].trim().length() == 0) thirdCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            thirdCard.setVisibility(View.INVISIBLE);
        }
        try {
            if (dataArray[3].trim().length() == 0) fourthCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            fourthCard.setVisibility(View.INVISIBLE);
        }
        try {
            if (dataArray[4].trim().length() == 0) fifthCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            fifthCard.setVisibility(View.INVISIBLE);
        }
        try {
            if (dataArray[5].trim().length() == 0) sixthCard.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            sixthCard.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * The page index must satisfy index*6 <= data.length, or the slice in onCreateView throws.
     */
    public static InstagramPhotoFragment newInstance(String[] data, int index) {
        final InstagramPhotoFragment fragment = new InstagramPhotoFragment();
        final Bundle bundle = new Bundle();
        bundle.putStringArray("image", data);
        bundle.putInt("position", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
