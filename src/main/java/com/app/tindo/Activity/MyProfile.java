/*
 * Shows the user's own profile in a zooming scroll view. The header pages through the stored
 * profile photos, the content area is filled with text from AppSettings, and an Instagram section
 * appears when an account is connected. onCreate builds the scroll view from three inflated
 * layouts and, if Instagram is connected, starts a fetch of recent media. Each onResume resets the
 * photo counters, rebuilds the header pager, binds the edit button and refreshes the text. Both
 * pager adapters read the activity's URL arrays when they are called, so each array is filled
 * before its adapter is set.
 */
package com.app.tindo.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.tindo.Fragment.InstagramPhotoFragment;
import com.app.tindo.Fragment.ViewPagerFragment;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Instagram.InstagramSession;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.pyramidions.tindo.R;
import com.viewpagerindicator.LinePageIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class MyProfile extends AppCompatActivity {


    AppSettings appSettings = new AppSettings(MyProfile.this);
    private String TAG = MyProfile.class.getSimpleName();
    private PullToZoomScrollViewEx scrollView;
    private View headView;
    private View zoomView;
    private View contentView;
    /**
     * Screen width in pixels, set in initPagers. It sizes the header height and the width of each
     * indicator line.
     */
    private int mScreenWidth;
    TextView userName, designation, location, about, age, instagramPhotoCount;
    CardView editProfile;
    /**
     * count is the number of non-empty image URLs and addcount is the next free slot in
     * backgrounds. loadViewForCode only ever adds to them, so onResume resets both first.
     */
    int count, addcount;
    /**
     * backgrounds holds the header photo URLs. instaGram has one slot per fetched Instagram item,
     * and a slot whose URL is empty stays null.
     */
    String[] backgrounds, instaGram;
    LinearLayout optionsLayout, aboutLayout, workingLayout, instagramLayout;
    private ViewPager instaviewPager, viewPager;
    private InstagramSession instagramSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        instagramSession = new InstagramSession(MyProfile.this);
        // Runs before the first onResume, which depends on headView and mScreenWidth being set
        // here.
        initPagers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this reset a second resume would keep adding to count: n URLs would give an
        // array of 2n with n trailing nulls, each becoming an empty pager page.
        count = 0;
        addcount = 0;
        loadViewForCode();
        initViews();
        initListners();
        // Runs on every resume so profile text and the about and working sections' visibility
        // follow what is in AppSettings.
        setData();
    }

    private void initPagers() {
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        headView = LayoutInflater.from(this).inflate(R.layout.profile_head_view, null, false);
        zoomView = LayoutInflater.from(this).inflate(R.layout.fragment_view_pager, null, false);
        contentView = LayoutInflater.from(this).inflate(R.layout.myprofile_scroll_layout, null, false);

        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setParallax(false);
        scrollView.setScrollContentView(contentView);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        // Header height is a 16:9 box for the screen width plus 150 pixels. For example, a width
        // of 1080 gives 9 × 67.5 + 150 = 757.5, which is cast to 757.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F) + 150.0F));
        scrollView.setHeaderLayoutParams(headerParams);
        userName = (TextView) contentView.findViewById(R.id.userName);
        age = (TextView) contentView.findViewById(R.id.age);
        designation = (TextView) contentView.findViewById(R.id.designation);
        location = (TextView) contentView.findViewById(R.id.location);
        about = (TextView) contentView.findViewById(R.id.about);
        instagramPhotoCount = (TextView) findViewById(R.id.instagramPhotoCount);
        aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
        workingLayout = (LinearLayout) findViewById(R.id.workingLayout);
        instagramLayout = (LinearLayout) findViewById(R.id.instagramLayout);
        instaviewPager = (ViewPager) findViewById(R.id.instaviewpager);

        // The flag is stored as a string and compared to "true" ignoring case. When it does not
        // match, the Instagram section is hidden and its pager never gets an adapter.
        if (appSettings.getIsInstagramConnected().equalsIgnoreCase("true")) {
            getImagesFromInstagram();
        } else {
            instagramLayout.setVisibility(View.GONE);
        }

    }

    private void setData() {
        userName.setText(appSettings.getUserName());
        age.setText(appSettings.getAge());
        // Builds "job title, localized 'at', company", with single spaces between the parts.
        designation.setText(appSettings.getJobTitle() + " " + getString(R.string.at) + " " + appSettings.getCompany());
        location.setText(appSettings.getDefaultCountry());
        about.setText(appSettings.getAboutUs());
        // Text made only of spaces counts as empty after trim, so the section is hidden rather
        // than showing a blank heading.
        if (appSettings.getAboutUs().trim().length() == 0) {
            aboutLayout.setVisibility(View.GONE);
        } else {
            aboutLayout.setVisibility(View.VISIBLE);
        }
        if (appSettings.getJobTitle().trim().length() == 0) {
            workingLayout.setVisibility(View.GONE);
        } else {
            workingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the text for every result, whatever the request or result code, so changes saved
     * on the edit screen appear at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setData();
    }

    private void initListners() {
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyProfile.this, EditProfileActivity.class);
                // Request code 10 is not checked when the result comes back.
                startActivityForResult(intent, 10);
            }
        });
    }

    private void initViews() {
        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
        editProfile = (CardView) findViewById(R.id.editProfile);
    }


    /**
     * Shows the popup just below the anchor view. Elevation is only set on API 21 and later,
     * because PopupWindow.setElevation does not exist before that level.
     */
    private void showSortPopup(View v) {

        PopupWindow popup = popupDisplay();
        popup.showAsDropDown(v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(30.0f);
        }
    }

    /**
     * The dialog spans the full width, wraps its height and sits centered. The transparent window
     * background lets the layout's own shape show, and it closes on back or on a tap outside.
     */
    public void showReportLayout() {
        final Dialog dialog = new Dialog(MyProfile.this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.report_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void getImagesFromInstagram() {
        // The URL is built from the session's user id and access token.
        String url = UrlHelper.INSTAGRAM_BASE + "users/" + instagramSession.getId()
                + "/media/recent/?access_token=" + instagramSession.getAccessToken();
        ApiCall.getMethod(MyProfile.this, url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Each item's images.standard_resolution.url is saved as {"image": url}, keeping
                // the order of the response.
                JSONArray dataArray = response.optJSONArray("data");
                JSONArray instaPhotosArray = new JSONArray();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject jsonObject = dataArray.optJSONObject(i);
                    JSONObject imagesObject = jsonObject.optJSONObject("images");
                    JSONObject standardResolution = imagesObject.optJSONObject("standard_resolution");
                    String url = standardResolution.optString("url");
                    JSONObject photo = new JSONObject();
                    try {
                        photo.put("image", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    instaPhotosArray.put(photo);
                }

                appSettings.setInstaGramPhotos(instaPhotosArray);
                // The total is stored as a string, taken from the number of items the response
                // returned.
                appSettings.setTotalCount("" + dataArray.length());

                JSONArray photos = new JSONArray();
                try {
                    // The photos are read back from AppSettings rather than taken from the local
                    // array. If that read throws, photos stays empty, the label reads "0", and the
                    // adapter still reports one page.
                    photos = appSettings.getInstaGramPhotos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // There is one slot per stored photo. A photo with an empty URL leaves its slot
                // null but is still counted in the label text.
                instaGram = new String[photos.length()];
                for (int i = 0; i < photos.length(); i++) {
                    JSONObject instaPhotos = photos.optJSONObject(i);
                    if (!instaPhotos.optString("image").equalsIgnoreCase("")) {
                        String image = instaPhotos.optString("image");
                        instaGram[i] = image;
                    }
                }
                instagramPhotoCount.setText(instaGram.length + " " + getResources().getString(R.string.instagram_photos));
                InstaViewPagerAdapter instaViewPagerAdapter = new InstaViewPagerAdapter(getSupportFragmentManager());
                instaviewPager.setOffscreenPageLimit(1);
                instaviewPager.setAdapter(instaViewPagerAdapter);
                CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.instaindicator);
                circleIndicator.setViewPager(instaviewPager);
            }
        });
    }

    /**
     * The popup is focusable so it takes input while open. It is given a transparent background,
     * and its size wraps the menu layout. The caller decides where to show it.
     */
    public PopupWindow popupDisplay() {

        final PopupWindow popupWindow = new PopupWindow(MyProfile.this);

        // inflate the popup menu layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_up_menu_layout, null);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setContentView(view);

        return popupWindow;
    }

    /**
     * Uses two passes over the stored images. The first counts the non-empty imageURL values to
     * size the array, and the second copies them in order. For example, [a, "", b] gives count 2
     * and backgrounds [a, b].
     */
    private void loadViewForCode() {
        viewPager = (ViewPager) headView.findViewById(R.id.viewPager);
        backgrounds = new String[0];
        JSONArray picks = appSettings.getImagesArray();
        for (int i = 0; i < picks.length(); i++) {
            JSONObject image = picks.optJSONObject(i);
            if (!image.optString("imageURL").equalsIgnoreCase("")) {
                count = count + 1;
            }
        }
        backgrounds = new String[count];

        for (int i = 0; i < picks.length(); i++) {
            JSONObject image = picks.optJSONObject(i);
            if (!image.optString("imageURL").equalsIgnoreCase("")) {
                // Keeps the copy inside the array sized by the first pass.
                if (addcount < count) {
                    backgrounds[addcount] = image.optString("imageURL");
                    addcount++;
                }
            }
        }

        // With no usable URLs, no adapter is set and the indicator is left untouched.
        if (backgrounds.length > 0) {

            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager());
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(viewPagerAdapter);
            final LinePageIndicator pageIndicator = (LinePageIndicator) findViewById(R.id.indicator);
            pageIndicator.setLineWidth(mScreenWidth / viewPagerAdapter.getCount());
            pageIndicator.setViewPager(viewPager);

        }
    }

    /**
     * Wraps the base context with ViewPump, so views inflated for this activity pass through its
     * inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Serves one page per entry in backgrounds, reading the field each time it is asked for a page
     * or the page count.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ViewPagerFragment.newInstance(backgrounds[position]);
        }

        @Override
        public int getCount() {
            return backgrounds.length;
        }
    }

    /**
     * Every page fragment gets the whole URL array plus its page index, and the fragment picks out
     * which photos to show.
     */
    public class InstaViewPagerAdapter extends FragmentStatePagerAdapter {
        public InstaViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return InstagramPhotoFragment.newInstance(instaGram, position);
        }

        @Override
        public int getCount() {
            int count;
            // Photos are paged six per page, always at least one page: 0, 5 or 6 photos give 1
            // page, 7 give 2, 12 give 2.
            if (instaGram.length > 0 && instaGram.length % 6 == 0) {
                count = instaGram.length / 6;
            } else {
                count = (instaGram.length / 6) + 1;
            }
            Log.d(TAG, "getCount: " + count);
            return count;
        }
    }
}
