/*
 * Shows place suggestions in a dropdown list. Each PlaceAutoComplete's description is split on
 * commas: the first part goes to the name line and the rest goes to the detail line. Rows are
 * inflated once and then reused through a ViewHolder kept in the row's tag. The count is read
 * straight from the list passed to the constructor.
 */
package com.app.tindo.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.tindo.Autocomplete.PlaceAutoComplete;
import com.pyramidions.tindo.R;

import java.util.List;
import java.util.StringTokenizer;

public class AutoCompleteAdapter extends ArrayAdapter<PlaceAutoComplete> {

    Context context;
    List<PlaceAutoComplete> Places;
    ViewHolder holder;
    private Activity mActivity;

    public AutoCompleteAdapter(Context context, List<PlaceAutoComplete> objects, Activity activity) {

        super(context, R.layout.autocomplete_row, objects);
        this.context = context;
        this.Places = objects;
        this.mActivity = activity;

    }


    class ViewHolder{
        PlaceAutoComplete Place;
        TextView name;
        TextView location;



    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means a fresh row is needed. The row is inflated and its two
        // TextViews are cached in a holder stored as the tag, so recycled rows skip the
        // findViewById lookups.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.autocomplete_row,
                    parent, false);

            holder = new ViewHolder();

            holder.name = (TextView) row.findViewById(R.id.place_name);
            holder.location = (TextView) row.findViewById(R.id.place_detail);

            row.setTag(holder);

        } else {
            holder = (ViewHolder)row.getTag();
        }

        holder.Place = Places.get(position);
        // The description must contain at least one non-comma character, because nextToken on an
        // empty tokenizer throws. StringTokenizer skips empty parts between adjacent commas.
        StringTokenizer st = new StringTokenizer(holder.Place.getPlaceDesc(), ",");
        holder.name.setText(st.nextToken());
        String area = "";
        // join the remaining parts of the description, comma separated
        while (st.hasMoreTokens()){
            String token = st.nextToken();
            // A comma goes after every token except the last, so "A,B,C" gives name "A" and area
            // "B,C". A space after a comma stays inside its token, and a one-part description
            // leaves area empty.
            if (!st.hasMoreTokens()){
                area = area + token;
            }
            else
                area = area + token +",";
        }
        holder.location.setText(area);

        return row;

    }

    @Override
    public int getCount() {

        return Places.size();
    }
}
