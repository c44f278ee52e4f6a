/*
 * Shows newly matched users in a RecyclerView, each with name, picture and super-like mark, and
 * lets the list be narrowed by name with a Filter. A tap goes through InterstitialAdUtil: the row
 * position is handed to requestAd, and ChatActivity opens only from the close or load-failure
 * callbacks. The filter replaces the array the adapter reads but keeps the original for searching
 * and for empty queries.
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
import com.app.tindo.Helper.InterstitialAdUtil;
import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMatchesAdapter extends RecyclerView.Adapter<NewMatchesAdapter.MyViewHolder> implements Filterable,
InterstitialAdUtil.FullScreenAdListener {

    private JSONArray jsonArray;
    Context context;
    /**
     * Same object as the constructor's array; it is returned as is when the query is empty.
     */
    private JSONArray defArray;
    private CustomFilter customFilter;
    private int RC_AD_CLICK = 111;
    private InterstitialAdUtil adUtil;
    public NewMatchesAdapter(JSONArray jsonArray, Context context) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.defArray = jsonArray;
        customFilter = new CustomFilter(this, jsonArray);

        adUtil = new InterstitialAdUtil(context);

        // -1 makes proceedAfterAd do nothing until a row position comes back. An ad is requested
        // before any tap.
        adUtil.setGoTo(-1);
        adUtil.requestNewAd();
        adUtil.setListener(this);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matches, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        JSONObject jo = jsonArray.optJSONObject(position);

        holder.userName.setText(jo.optString("userName"));

        Glide.with(context)
                .load(jo.optString("displayPic"))
                .placeholder(R.drawable.pl_prof)
                .into(holder.userImage);

        // Only the string "1" shows the super-like mark; anything else hides it.
        if (jo.optString("isSuperLiked").equalsIgnoreCase("1")){
            holder.isSuperLiked.setVisibility(View.VISIBLE);
        }
        else
            holder.isSuperLiked.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time, not the holder's current adapter
                // position.
                adUtil.requestAd(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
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
     * Opens ChatActivity with type click and the row's senderID as receiverId. Unlike the chat
     * room list, it passes no values extra. goTo indexes the array shown at that moment.
     */
    private void proceedAfterAd(int goTo) {
        if (goTo == -1) return;

        Intent n = new Intent(context, ChatActivity.class);
        n.putExtra("type", "click");
        n.putExtra("receiverId", jsonArray.optJSONObject(goTo).optString("senderID"));
        context.startActivity(n);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView userImage;
        TextView userName;
        ImageView isSuperLiked;

        public MyViewHolder(View view) {
            super(view);

            userImage = (CircleImageView) view.findViewById(R.id.userImage);

            isSuperLiked = (ImageView) view.findViewById(R.id.isSuperLiked);
            userName = (TextView) view.findViewById(R.id.userName);
        }
    }

    @Override
    public Filter getFilter() {
        return customFilter;
    }

    /**
     * Matches userName as a case-insensitive substring against mJsonArray, the array given at
     * construction. Each query therefore scans every match rather than narrowing the last result.
     */
    public class CustomFilter extends Filter {
        private NewMatchesAdapter mAdapter;
        private JSONArray mJsonArray;

        private CustomFilter(NewMatchesAdapter mAdapter, JSONArray jsonArray) {
            this.mAdapter = mAdapter;
            this.mJsonArray = jsonArray;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String charString = charSequence.toString();
            JSONArray filteredJsonArray = new JSONArray();

            Log.e("ccc", "charString: " + charSequence);

            // An empty query brings back the full array object, which restores the list.
            if (charString.isEmpty()) {
                filteredJsonArray = defArray;
            } else {

                for (int i = 0; i < mJsonArray.length(); i++) {

                    if (mJsonArray.optJSONObject(i).optString("userName").toLowerCase().contains(charString.toLowerCase())){
                        Log.e("ccc", "String: " );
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
            // Swapping the outer field and then calling notifyDataSetChanged redraws every row
            // from the new array.
            NewMatchesAdapter.this.jsonArray = (JSONArray) filterResults.values;
            mAdapter.notifyDataSetChanged();
        }
    }

}
