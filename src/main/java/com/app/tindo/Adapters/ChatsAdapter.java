/*
 * Displays the messages of one conversation from a JSONArray, picking a sent or received bubble
 * layout for each row from the message's type field. Text messages fill a chat bubble, while
 * reaction messages show a caption and an emoji icon instead. addMessage appends new messages in
 * place and refreshes the whole list. The current user's avatar comes from AppSettings and the
 * other party's from the static ChatActivity.displayPic, which is read at bind time.
 */
package com.app.tindo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tindo.Activity.ChatActivity;
import com.app.tindo.Helper.AppSettings;
import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.MyViewHolder> {

    /**
     * The array is kept by reference, so addMessage appends to the caller's array. user_name is
     * the name shown in captions of received reactions.
     */
    public ChatsAdapter(JSONArray jsonArray, Context mContext, String user_name) {
        this.jsonArray = jsonArray;
        this.context = mContext;
        this.user_name = user_name;

    }

    JSONArray jsonArray;
    Context context;
    String user_name;

    /**
     * Appends at the end and then redraws every row, not just the new one.
     */
    public void addMessage(JSONObject jsonObject) {
        jsonArray.put(jsonObject);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // View type 0 stands for a message of type sender (see getItemViewType) and gets the
        // sender layout; every other value gets the receiver layout.
        if (viewType == 0) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sender_text_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receiver_text_item, parent, false);
        }

        return new MyViewHolder(view);
    }

    /**
     * time is a decimal string of epoch milliseconds, and Long.parseLong throws
     * NumberFormatException on an empty or non-numeric value. With "h:mm a", a time at a quarter
     * past three in the afternoon formats as 3:15 PM.
     */
    public static String convertDate(String time, String dateFormat) {
        return DateFormat.format(dateFormat, Long.parseLong(time)).toString();
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        JSONObject jsonObject = jsonArray.optJSONObject(position);

        AppSettings appSettings = new AppSettings(context);

        holder.timeStamp.setText(convertDate(jsonObject.optString("Time"), "h:mm a"));


        String type = jsonArray.optJSONObject(position).optString("type");

        // Only type sender uses the current user's image. Every other type shows the partner's
        // picture, and a placeholder drawable appears if loading fails.
        if (type.equalsIgnoreCase("sender")) {
            Glide.with(context)
                    .load(appSettings.getUserImageUrl())
                    .error(R.drawable.ic_no_image_available)
                    .into(holder.userImage);
        } else {
            Glide.with(context)
                    .load(ChatActivity.displayPic)
                    .error(R.drawable.ic_no_image_available)
                    .into(holder.userImage);
        }


        // Text and reaction content use different containers in the same row. Both visibilities
        // are set on every bind to undo whatever a recycled row was showing.
        if (jsonObject.optString("content_type").equalsIgnoreCase("text")){
            holder.emojiLayout.setVisibility(View.GONE);
            holder.chatLayout.setVisibility(View.VISIBLE);

            holder.message.setText(jsonObject.optString("content"));
        }
        else {
            holder.emojiLayout.setVisibility(View.VISIBLE);
            holder.chatLayout.setVisibility(View.GONE);

            if (type.equalsIgnoreCase("sender")){
                String emojiText = context.getResources().getString(R.string.you_sent_a) + " ";
                holder.emojiText.setText(emojiText);
            }
            else {
                String msgReceived = user_name + " " + context.getResources().getString(R.string.sent_a);
                holder.emojiText.setText(msgReceived);
            }

            // The four checks are independent of each other. A content type outside heart, laugh,
            // wow and angry sets no background, so the icon keeps whatever the recycled row had.
            if (jsonObject.optString("content_type").equalsIgnoreCase("heart")){
                holder.emojiIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_heart));
            }
            if (jsonObject.optString("content_type").equalsIgnoreCase("laugh")){
                holder.emojiIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_laughing));
            }
            if (jsonObject.optString("content_type").equalsIgnoreCase("wow")){
                holder.emojiIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_surprised));
            }
            if (jsonObject.optString("content_type").equalsIgnoreCase("angry")){
                holder.emojiIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_angry));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comparison ignores case, so "Sender" also maps to view type 0.
        if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("sender")) {
            return 0;
        } else
            return 1;
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImage;
        TextView message, timeStamp, emojiText;
        RelativeLayout chatLayout;
        LinearLayout emojiLayout;
        ImageView emojiIcon;


        public MyViewHolder(View v) {
            super(v);

            userImage = (CircleImageView) v.findViewById(R.id.userImage);
            message = (TextView) v.findViewById(R.id.message);
            timeStamp = (TextView) v.findViewById(R.id.timeStamp);
            emojiText = (TextView) v.findViewById(R.id.emojiText);
            emojiIcon = (ImageView) v.findViewById(R.id.emojiIcon);
            emojiLayout = (LinearLayout) v.findViewById(R.id.emojiLayout);
            chatLayout = (RelativeLayout) v.findViewById(R.id.chatLayout);
        }
    }
}
