/*
 * Lists chat rooms from a JSONArray, showing each partner's name, picture, super-like mark and a
 * preview of the last message. The list can be narrowed by name through a Filter. Tapping a row
 * does not open the chat at once: it asks InterstitialAdUtil for an ad, and the chat opens only
 * from the listener callbacks, when the ad closes or fails to load. The filter swaps the array the
 * adapter reads but keeps the unfiltered array for searching, so positions handed to the ad helper
 * index the list as currently shown.
 */
package com.app.tindo.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tindo.Activity.ChatActivity;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.InterstitialAdUtil;
import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.MyViewHolder> implements Filterable, InterstitialAdUtil.FullScreenAdListener {

    /**
     * This is the array currently displayed, and the filter results replace it wholesale.
     */
    private JSONArray jsonArray;
    Context context;
    /**
     * Set to the same array object that was passed in, not a copy; an empty query restores it.
     */
    private JSONArray defArray = new JSONArray();
    private AppSettings appSettings;
    private CustomFilter customFilter;
    private InterstitialAdUtil adUtil;

    public ChatRoomAdapter(JSONArray jsonArray, Context context) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.defArray = jsonArray;
        appSettings = new AppSettings(context);
        customFilter = new CustomFilter(this, jsonArray);

        adUtil = new InterstitialAdUtil(context);
        // -1 is the goTo value that proceedAfterAd treats as no row to open. An ad is requested
        // before any tap, and this adapter receives the close and failure callbacks.
        adUtil.setGoTo(-1);
        adUtil.requestNewAd();
        adUtil.setListener(this);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_chat_rooms, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Data is read at the holder's adapter position, while the divider check below uses the
        // position argument.
        final int pos = holder.getAdapterPosition();

        JSONObject jo = jsonArray.optJSONObject(pos);
        holder.userName.setText(jo.optString("userName"));

        Glide.with(context)
                .load(jo.optString("displayPic"))
                .placeholder(R.drawable.pl_prof)
                .into(holder.userImage);

        String contentType = jo.optString("content_type");

        // The divider view is hidden on the last row only, so no line trails the list.
        if (position == jsonArray.length() -1){
            holder.view.setVisibility(View.GONE);
        }
        else
            holder.view.setVisibility(View.VISIBLE);


        if (jo.optString("isSuperLiked").equalsIgnoreCase("1")){
            holder.isSuperLiked.setVisibility(View.VISIBLE);
        }
        else
            holder.isSuperLiked.setVisibility(View.GONE);

        // The last-message icon is hidden for every row, so the preview is shown as text alone.
        holder.lastMessageIcon.setVisibility(View.GONE);

        // Content types other than text are reactions. Their preview is a label or the last
        // message, followed by an emoji character for heart, wow or angry. Any other type falls
        // through to the final branch.
        if (contentType.equalsIgnoreCase("text")){
            holder.lastMessage.setText(jo.optString("lastMsg"));
        }

        else {

            // When the current user sent the last reaction, the localized you_sent_a string
            // replaces lastMsg as the label.
            if (jo.optString("lastMsgSentBy").equalsIgnoreCase(appSettings.getUserId())){
                String iSent = context.getResources().getString(R.string.you_sent_a);
               if (contentType.equalsIgnoreCase("heart")){
                   iSent = iSent + " " + "\u2764";
               }
               else if (contentType.equalsIgnoreCase("wow")){
                   iSent = iSent + " " + "\uD83D\uDE2E";
               }
                else if (contentType.equalsIgnoreCase("angry")){
                    iSent = iSent + " " + "\uD83D\uDE20";
                }
               else // laughing
                   iSent = iSent + " " + "\uD83D\uDE06";
                holder.lastMessage.setText(iSent);
            }
            else {
                String msgReceived = jo.optString("lastMsg");
                if (contentType.equalsIgnoreCase("heart")){
                    msgReceived = msgReceived + " " + "\u2764";
                }
                else if (contentType.equalsIgnoreCase("wow")){
                    msgReceived = msgReceived + " " + "\uD83D\uDE2E";
                }
                else if (contentType.equalsIgnoreCase("angry")){
                    msgReceived = msgReceived + " " + "\uD83D\uDE20";
                }
                else
                    msgReceived = msgReceived + " " + "\uD83D\uDE06";
                holder.lastMessage.setText(msgReceived);
            }

        }

        // The click only requests an ad for the row's current position. Navigation happens in
        // proceedAfterAd once the helper reports back.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adUtil.requestAd(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public void onAdvClosed(int goTo) {
        proceedAfterAd(goTo);
    }

    @Override
    public void onAdFailedToLoad(int goTo) {
        proceedAfterAd(goTo);
    }

    /**
     * Opens ChatActivity for row goTo, passing the whole row JSON as values, the literal type
     * click, and the row's senderID as receiverId. goTo is read against the array shown now, so it
     * refers to the filtered list when a filter is active.
     */
    private void proceedAfterAd(int goTo) {
        // -1, the value set in the constructor, means no row was chosen, so nothing is opened.
        if (goTo == -1) return;

        Intent n = new Intent(context, ChatActivity.class);
        n.putExtra("values", jsonArray.optJSONObject(goTo).toString());
        n.putExtra("type", "click");
        n.putExtra("receiverId", jsonArray.optJSONObject(goTo).optString("senderID"));
        context.startActivity(n);
    }

    @Override
    public Filter getFilter() {
        return customFilter;
    }

    @Override
    public int getItemCount() {
        Log.d("adapter", "getItemCount: "+jsonArray.length());
        return jsonArray.length();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView userImage;
        TextView userName, lastMessage;
        ImageView lastMessageIcon, isSuperLiked;
        View view;

        MyViewHolder(View itemView) {
            super(itemView);

            userImage = (CircleImageView) itemView.findViewById(R.id.userImage);
            lastMessageIcon = (ImageView) itemView.findViewById(R.id.lastMessageIcon);
            isSuperLiked = (ImageView) itemView.findViewById(R.id.isSuperLiked);

            userName = (TextView) itemView.findViewById(R.id.userName);
            lastMessage = (TextView) itemView.findViewById(R.id.lastMessage);

            view = itemView.findViewById(R.id.view);

        }
    }

    /**
     * Matches userName as a case-insensitive substring. mJsonArray holds the array given at
     * construction, so each search scans the full list rather than the previous result: typing
     * "an" and then "ann" both search every room.
     */
    public class CustomFilter extends Filter {
        private ChatRoomAdapter mAdapter;
        private JSONArray mJsonArray;

        private CustomFilter(ChatRoomAdapter mAdapter, JSONArray jsonArray) {
            this.mAdapter = mAdapter;
            this.mJsonArray = jsonArray;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String charString = charSequence.toString();
            JSONArray filteredJsonArray = new JSONArray();

            Log.e("dddd", "charString: " + charSequence);

            // An empty query returns the unfiltered array object itself rather than a copy.
            if (charString.isEmpty()) {
                filteredJsonArray = defArray;
                Log.e("dddd", "empty: " );
            } else {
                Log.e("dddd", "not empty: " );

                Log.e("dddd", "jsonArray: " + mJsonArray);

                for (int i = 0; i < mJsonArray.length(); i++) {
                    // Both sides are lowercased, so the query "AN" matches the userName "Dana".
                    if (mJsonArray.optJSONObject(i).optString("userName").toLowerCase().contains(charString.toLowerCase())){
                        Log.e("dddd", "matches: " );
                        filteredJsonArray.put(mJsonArray.optJSONObject(i));
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredJsonArray;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Results are written into the outer adapter's array, then a full refresh redraws
            // every row.
            ChatRoomAdapter.this.jsonArray = (JSONArray) filterResults.values;
            mAdapter.notifyDataSetChanged();
        }
    }

}
