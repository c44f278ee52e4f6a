/*
 * Backs a spinner of country dialling codes built from two parallel lists, showing each country
 * name beside its code in parentheses.
 */
package com.app.tindo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pyramidions.tindo.R;

import java.util.ArrayList;

public class CountryCodeAdapter extends BaseAdapter {

    ArrayList<String> phone_code = new ArrayList<>();
    ArrayList<String> country_name = new ArrayList<>();
    Context context;

    /**
     * The two lists are matched by index. country must be at least as long as phone, since
     * getCount follows phone alone.
     */
    public CountryCodeAdapter(Context ctx, ArrayList<String> phone, ArrayList<String> country) {

        context = ctx;
        phone_code = phone;
        country_name = country;
    }

    @Override
    public int getCount() {
        return phone_code.size();
    }

    @Override
    public Object getItem(int i) {
        // The selected item is the phone code string, and its id is simply the position.
        return phone_code.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // A recycled view is reused as it is, and only its two texts are rewritten.
        if (view == null)
            view = inflater.inflate(R.layout.spinner_text_view, viewGroup, false);

        TextView countryName = (TextView) view.findViewById(R.id.countryName);
        TextView countryCode = (TextView) view.findViewById(R.id.countryCode);

        countryName.setText(country_name.get(i));
        // A code such as +44 is shown as (+44).
        countryCode.setText("(" + phone_code.get(i) + ")");
        return view;
    }
}
