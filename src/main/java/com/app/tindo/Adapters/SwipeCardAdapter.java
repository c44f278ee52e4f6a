/*
 * Turns a JSON array of people into swipe card views, one card per array element, which the host
 * list asks for by position through getView. Each card inflates the card layout and fills a main
 * image and a photo pager from the person's profile_images list. Name and age come from the same
 * JSONObject. The photo pager gets its own PagerAdapter per card, and that adapter reads the
 * images array captured for that card's person.
 */
package com.app.tindo.Adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One swipe card per person: the first photo, a pager with a page per photo, name and age (left
 * out when dontShowAge is "1"), and the like, nope and superlike banners.
 */
public class SwipeCardAdapter extends BaseAdapter {
    private final JSONArray jsonArray;
    private final Context context;

    public SwipeCardAdapter(JSONArray jsonArray, Context context, FragmentManager fragmentManager, int screenWidth) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null for an index past the end or for an element that is not an
        // object, so callers get null rather than an exception.
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.swipe_card_item, parent, false);
        JSONObject person = jsonArray.optJSONObject(position);
        // A missing or non-array profile_images field becomes an empty array, so the pager below
        // shows zero pages instead of failing.
        final JSONArray images = person.optJSONArray("profile_images") == null ? new JSONArray() : person.optJSONArray("profile_images");

        ImageView userImage = (ImageView) view.findViewById(R.id.swipeCardUserImage);
        // With at least one image the card shows images[0].imageURL; otherwise it falls back to
        // displayPic, so a person with no profile_images loads displayPic. The placeholder shows
        // while loading and the error drawable shows if the load fails.
        Glide.with(context).load(images.length() > 0 ? images.optJSONObject(0).optString("imageURL") : person.optString("displayPic"))
                .placeholder(R.drawable.ic_loading_text).error(R.drawable.ic_broken_image).into(userImage);

        ViewPager viewPage = (ViewPager) view.findViewById(R.id.viewPage);
        // The pager has exactly images.length() pages, and each page's ImageView is created on
        // demand.
        viewPage.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length();
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView page = new ImageView(context);
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(images.optJSONObject(index).optString("imageURL")).into(page);
                // The page must be added to the container here, because the pager only removes it
                // again in destroyItem.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });

        ((TextView) view.findViewById(R.id.cardName)).setText(person.optString("userName"));
        TextView age = (TextView) view.findViewById(R.id.cardAge);
        // Only the exact string "1" hides the age; any other value, including a missing field,
        // shows it.
        if (person.optString("dontShowAge").equals("1")) {
            age.setVisibility(View.GONE);
        } else {
            age.setText(person.optString("age"));
        }
        return view;
    }
}
