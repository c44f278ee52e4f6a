/*
 * Shows a pager page holding a single image, loaded by Glide from the "background" string in its
 * arguments. The factory is the only place that argument is set.
 */
package com.app.tindo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

public class ViewPagerFragment extends Fragment {

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_view_pager, viewGroup, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.backgroundImage);
        // The loading drawable stays in place until the image arrives. If the load fails,
        // including a null or unreachable address, the broken-image drawable is shown instead.
        Glide.with(this.getActivity()).load(this.getArguments().getString("background")).placeholder(R.drawable.ic_loading_text).error(R.drawable.ic_broken_image).into(imageView);
        return view;
    }

    /**
     * The string goes straight to Glide's load, so it can be a URL or any other source Glide
     * accepts as a string.
     */
    public static ViewPagerFragment newInstance(final String background) {
        final ViewPagerFragment fragment = new ViewPagerFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("background", background);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
