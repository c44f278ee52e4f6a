/*
 * Shows a pager page whose only content is the title text from its arguments. The factory also
 * stores a background and a position alongside the title.
 */
package com.app.tindo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pyramidions.tindo.R;

public class TitlePagerFragment extends Fragment {

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_title_pager, viewGroup, false);
        // Any exception here is swallowed, so the page inflates with whatever text the layout
        // defines. That covers cases such as missing arguments or a pageText view that is not a
        // TextView.
        try {
            ((TextView) view.findViewById(R.id.pageText)).
                    setText(this.getArguments().getString("title"));
        } catch (Exception ex) {
        }
        return view;
    }

    /**
     * The background and position are stored in the bundle, but only "title" is read by this
     * fragment's view code.
     */
    public static TitlePagerFragment newInstance(final String title, final String background, int position) {
        final TitlePagerFragment fragment = new TitlePagerFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("background", background);
        bundle.putInt("position", position);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


}
