/*
 * Lists saved locations from a JSONArray and tracks one selection through each object's isSelected
 * string: "1" for the chosen row and "0" for the others. Tapping a row rewrites the flag in every
 * object, records the chosen id in SettingsActivity.selectedLocationId, calls
 * SettingsActivity.clearMyLocation and redraws the list. refreshAdapter clears all selections. The
 * flags live inside the JSON objects themselves, so they survive rebinding and are shared with
 * anyone holding the same array.
 */
package com.app.tindo.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tindo.Activity.SettingsActivity;
import com.pyramidions.tindo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.MyViewHolder> {

    public LocationListAdapter(JSONArray jsonArray, Context mContext) {
        this.jsonArray = jsonArray;
        this.context = mContext;
    }

    JSONArray jsonArray;
    Context context;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_list_items, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        JSONObject jsonObject = jsonArray.optJSONObject(position);

        holder.addressName.setVisibility(View.VISIBLE);
        holder.cityName.setText(jsonObject.optString("cityname"));
        holder.addressName.setText(jsonObject.optString("address"));

        // Only the exact string "0" counts as unselected. Any other value, including a missing key
        // (where optString gives an empty string), shows the check and the selected marker.
        if (jsonObject.optString("isSelected").equalsIgnoreCase("0")){
            holder.isSelected.setVisibility(View.INVISIBLE);
            holder.markerLocation.setImageResource(R.drawable.unselected_location_marker);
        }
        else {
            holder.isSelected.setVisibility(View.VISIBLE);
            holder.markerLocation.setImageResource(R.drawable.selected_location_marker);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // position is the value captured when the row was bound.
                    setSelectedValuesPosition(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public void refreshAdapter() throws JSONException {

        // Every row is set to "0", so afterwards no row shows the selected marker.
        for (int i=0; i<jsonArray.length(); i++){

            JSONObject jo = jsonArray.optJSONObject(i);
            jo.remove("isSelected");
            jo.put("isSelected", "0");

        }

        notifyDataSetChanged();

    }

    /**
     * Walking the whole array keeps at most one row flagged. For pos 2 in a list of four, rows 0,
     * 1 and 3 become "0" and row 2 becomes "1". A pos outside the range leaves every row at "0"
     * and selectedLocationId unchanged.
     */
    public void setSelectedValuesPosition(int pos) throws JSONException {

        for (int i=0; i<jsonArray.length(); i++){

            JSONObject jo = jsonArray.optJSONObject(i);
            jo.remove("isSelected");

            if (i == pos) {
                jo.put("isSelected", "1");
                SettingsActivity.selectedLocationId = jo.optString("id");
            }
            else {
                jo.put("isSelected", "0");
            }

        }
        // Runs after every selection, even when pos matched no row.
        SettingsActivity.clearMyLocation();
        notifyDataSetChanged();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView addressName, cityName;
        ImageView markerLocation, isSelected;


        public MyViewHolder(View v) {
            super(v);

            addressName = (TextView) v.findViewById(R.id.addressName);
            cityName = (TextView) v.findViewById(R.id.cityName);
            markerLocation = (ImageView) v.findViewById(R.id.markerLocation);
            isSelected = (ImageView) v.findViewById(R.id.isSelected);

        }
    }
}
