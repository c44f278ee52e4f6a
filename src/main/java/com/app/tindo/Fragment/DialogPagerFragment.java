/*
 * Builds a pager fragment whose factory packs an icon resource id, a title and a subtitle into its
 * argument bundle under "icons", "title" and "subtitle". Creation only writes a log line, and the
 * view callback returns null, so the fragment adds no view to its container.
 */
package com.app.tindo.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogPagerFragment extends Fragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("DialogPagerFragment", "onCreate: Open");
    }

    /**
     * The values travel through setArguments so the framework can hand them back when it recreates
     * the fragment.
     */
    public static DialogPagerFragment newInstance(final int icon, final String title, final String subtitle) {
        final DialogPagerFragment fragment = new DialogPagerFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        bundle.putInt("icons", icon);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return null;
    }


}
