/*
 * Binds the JSONObject at each position of the array passed in to one row, showing the name and
 * age and loading displayPic with Glide. The row count is the array's length, and the adapter
 * never changes the array.
 */
package com.app.tindo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The people who liked the user: photo, and name with age.
 */
public class SuperLikesAdapter extends RecyclerView.Adapter<SuperLikesAdapter.MyViewHolder> {
    private final Context context;
    private final JSONArray jsonArray;

    public SuperLikesAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_super_likes, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JSONObject person = jsonArray.optJSONObject(position);
        // Missing fields read as "", so a row with neither field reads ", ".
        holder.userName.setText(person.optString("userName") + ", " + person.optString("age"));
        // The placeholder shows while the picture loads.
        Glide.with(context).load(person.optString("displayPic")).placeholder(R.drawable.pl_prof).into(holder.userImage);
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView userName;

        /**
         * Views are looked up once per holder and reused on each bind.
         */
        public MyViewHolder(View v) {
            super(v);
            userImage = (ImageView) v.findViewById(R.id.userImage);
            userName = (TextView) v.findViewById(R.id.userName);
        }
    }
}
