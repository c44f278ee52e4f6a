/*
 * Builds the chat page and fills its two lists from two independent POST requests that share one
 * request body holding the access token. Each response replaces the adapter of its list and then
 * applies the current search text again, so a filter typed before the data arrived still applies.
 * The search watcher and both responses all go through filter(), which skips whichever adapter
 * does not exist yet. Tapping the likes row opens the super likes screen.
 */
package com.app.tindo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.tindo.Activity.SuperLikesActivity;
import com.app.tindo.Adapters.ChatRoomAdapter;
import com.app.tindo.Adapters.NewMatchesAdapter;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.pyramidions.tindo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat page: the likes entry, the new matches row and the chat rooms; the search text
 * filters both lists.
 */
public class ChatFragment extends Fragment {
    EditText searchText;
    LinearLayout likesLayout;
    RecyclerView newMatchesRv, chatRoomsRv;
    NewMatchesAdapter newMatchesAdapter;
    ChatRoomAdapter chatRoomAdapter;
    AppSettings appSettings;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        appSettings = new AppSettings(getActivity());
        searchText = (EditText) view.findViewById(R.id.searchText);
        likesLayout = (LinearLayout) view.findViewById(R.id.likesLayout);
        newMatchesRv = (RecyclerView) view.findViewById(R.id.newMatchesRv);
        chatRoomsRv = (RecyclerView) view.findViewById(R.id.chatRoomsRv);
        // New matches scroll sideways in one row; chat rooms use the default vertical list.
        newMatchesRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        chatRoomsRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        likesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SuperLikesActivity.class));
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke filters both lists again with the full
                // current text.
                filter();
            }
        });
        // getNewMatchesDatas declares JSONException for the put into the request body. Here it is
        // only logged, and the page then stays empty.
        try {
            getNewMatchesDatas();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Either adapter may still be null while its request is pending, and the null checks let a
     * search run before one or both responses have arrived.
     */
    private void filter() {
        String text = searchText.getText().toString();
        if (newMatchesAdapter != null) {
            newMatchesAdapter.getFilter().filter(text);
        }
        if (chatRoomAdapter != null) {
            chatRoomAdapter.getFilter().filter(text);
        }
    }

    /** Loads the new matches and the chat rooms again. */
    public void getNewMatchesDatas() throws JSONException {
        // Returns without a request when the fragment is detached or its views have not been
        // created yet, because the callbacks below write into newMatchesRv and chatRoomsRv.
        if (getActivity() == null || newMatchesRv == null) {
            return;
        }
        // The same body object is passed to both requests; it is not changed after the token is
        // put.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());
        ApiCall.PostMethodNoProgress(getActivity(), UrlHelper.VIEW_MATCHES, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The response may arrive after the fragment has left its activity; without this
                // check the adapter would be built with a null context.
                if (getActivity() == null) {
                    return;
                }
                // A missing matches field becomes an empty list, so a new adapter always replaces
                // the old one.
                JSONArray matches = result.optJSONArray("matches") == null ? new JSONArray() : result.optJSONArray("matches");
                newMatchesAdapter = new NewMatchesAdapter(matches, getActivity());
                newMatchesRv.setAdapter(newMatchesAdapter);
                // A new adapter starts unfiltered, so the current search text is applied to it
                // again.
                filter();
            }
        });
        ApiCall.PostMethodNoProgress(getActivity(), UrlHelper.CHAT_LISTS, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getActivity() == null) {
                    return;
                }
                JSONArray chats = result.optJSONArray("chatList") == null ? new JSONArray() : result.optJSONArray("chatList");
                chatRoomAdapter = new ChatRoomAdapter(chats, getActivity());
                chatRoomsRv.setAdapter(chatRoomAdapter);
                filter();
            }
        });
    }
}
