/*
 * Shows one profile passed in as a JSON string extra "profileDetails": a pull-to-zoom scroll view
 * with a swipeable photo header, text rows for name, age, job, location and about, and, when the
 * profile has a connected Instagram account, paged Instagram photos fetched over the network.
 * onCreate parses the JSON into the shared jsonObject field and the Instagram fields first,
 * because loadViewForCode reads them while building the screen; initViews then finds the action
 * buttons that initListners wires. Nope and like end the activity with a "swipe" result for the
 * caller. The options popup leads either to sharing the display picture, after storage permission
 * on API 23 and above, or to a report dialog that posts a reason and opens MainActivity.
 */
package com.app.tindo.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tindo.Fragment.InstagramPhotoFragment;
import com.app.tindo.Fragment.ViewPagerFragment;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.ImageHelper;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.pyramidions.tindo.R;
import com.viewpagerindicator.LinePageIndicator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    TextView userName, age, designation, location, about,instagramPhotoCount;
    LinearLayout workingLayout, aboutLayout,instagramLayout, bottomLayout,optionsLayout;
    RelativeLayout nopeButton,likeButton,superLikeButton;

    /**
     * Starts empty so the length checks in loadViewForCode work when the profile has no images;
     * replaced by one "imageURL" string per entry of "profile_images".
     */
    String[] backgrounds = new String[0];

    private ViewPager viewPager,instaviewpager;

    /**
     * Starts as an empty object, so if the extra fails to parse, every optString lookup below
     * yields an empty string instead of failing.
     */
    JSONObject jsonObject = new JSONObject();
    private String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Supplies the current user's id and default country, and holds the fetched Instagram photos
     * between the write and the read in getImagesFromInstagram.
     */
    AppSettings appSettings = new AppSettings(this);
    /**
     * Instagram photo URLs, assigned only inside the Instagram success callback;
     * InstaViewPagerAdapter reads this field directly, so that adapter is created only after it is
     * filled.
     */
    private String[] instaGram;
    /**
     * True only when "InstaStatus" equals "connect", ignoring case; it decides whether
     * getImagesFromInstagram runs or the Instagram section is hidden.
     */
    boolean isConnected = false;
    /**
     * instaId and instaToken go into the path and the access_token query of the Instagram media
     * URL.
     */
    String instaId;
    String instaToken ;
    boolean shouldShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, so this call
        // stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);

        // If parsing throws, the assignment never happens, so jsonObject stays the empty object
        // and isConnected keeps its default of false.
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra("profileDetails"));
            Log.e("ProfileData", jsonObject.toString());
            if(jsonObject.optString("InstaStatus").equalsIgnoreCase("connect")){
                instaId = jsonObject.optString("InstaSenderID");
                instaToken = jsonObject.optString("InstaToken");
                isConnected = true;
            }else{
                isConnected = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadViewForCode();

        try {
            // initViews has to run before initListners, which sets listeners on the four views it
            // finds.
            initViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initListners();
    }

    /**
     * Nope and like each hand their choice back through finishIntent; the options view opens the
     * share/report popup.
     */
    private void initListners() {

        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortPopup(view);
            }
        });

        nopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIntent("nope");
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIntent("like");
            }
        });

        superLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initViews() throws JSONException {
        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
        nopeButton = (RelativeLayout) findViewById(R.id.nopeButton);
        likeButton = (RelativeLayout) findViewById(R.id.likeButton);
        superLikeButton = (RelativeLayout) findViewById(R.id.superlikeButton);
    }

    /**
     * Returns RESULT_OK with a "swipe" extra of "nope" or "like" to the activity that started this
     * one for a result, then closes this screen.
     */
    public void finishIntent(String swipe) {
        Intent intent = new Intent();
        intent.putExtra("swipe", swipe);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showSortPopup(View view) {
        // A new popup is built on every tap and anchored just below the tapped options view.
        PopupWindow popup = popupDisplay();
        // setElevation exists only from API 21, so older devices show the popup without a shadow.
        // It takes effect when the popup is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(10);
        }
        popup.showAsDropDown(view);
    }

    /**
     * Builds the report dialog from report_layout with a transparent window background, stretched
     * to full width and centred. Each of the three rows sends its own localized reason string
     * through reportPerson. The dialog is handed along so it is dismissed only once the request
     * succeeds. The row views are looked up after setContentView, which is what makes them
     * findable on the dialog.
     */
    public void showReportLayout() throws JSONException {
        final Dialog dialog = new Dialog(ProfileActivity.this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.report_layout);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        LinearLayout inappropriateLayout = (LinearLayout) dialog.findViewById(R.id.inappropriateLayout);
        LinearLayout spamLayout = (LinearLayout) dialog.findViewById(R.id.spamLayout);
        LinearLayout fakeProfileLayout = (LinearLayout) dialog.findViewById(R.id.fakeProfileLayout);

        fakeProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    reportPerson(getResources().getString(R.string.fake_profile), dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        spamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    reportPerson(getResources().getString(R.string.feels_like_spam), dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        inappropriateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    reportPerson(getResources().getString(R.string.inappropriate), dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts senderID (the current user), receiverID (this profile's "id") and the reason to the
     * report endpoint. Dismissing the dialog and opening MainActivity with a "tab" extra of "1"
     * both happen only inside onSuccess.
     */
    private void reportPerson(String name, final Dialog dialog) throws JSONException {
        JSONObject reportParams = new JSONObject();
        reportParams.put("senderID", appSettings.getUserId());
        reportParams.put("receiverID", jsonObject.optString("id"));
        reportParams.put("reason", name);

        ApiCall.PostMethodHeaders(ProfileActivity.this, UrlHelper.REPORT, reportParams, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismiss();
                Intent intent = new Intent(ProfileActivity.this, MainActivity.class);
                intent.putExtra("tab", "1");
                startActivity(intent);
            }
        });


    }

    /**
     * Inflates the popup menu with no parent because the popup window has none yet. The recommend
     * item leads to sharing and the report item opens the report dialog. Being focusable with a
     * background drawable set lets the popup close on a touch outside it or on the back key.
     */
    public PopupWindow popupDisplay() {

        final PopupWindow popupWindow = new PopupWindow(ProfileActivity.this);

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up_menu_layout, null);

        TextView share = (TextView) popupView.findViewById(R.id.tv_recommend);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 23 storage access is a runtime permission, so both are requested under
                // code 101 and savePhoto runs later from onRequestPermissionsResult; below that
                // they were granted at install, so savePhoto runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            101);
                } else {
                    savePhoto();
                }
            }
        });
        TextView report = (TextView) popupView.findViewById(R.id.tv_report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showReportLayout();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        popupWindow.setContentView(popupView);

        return popupWindow;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e("requestCode", "" + requestCode);

        // 101 matches the code used in popupDisplay; grantResults[0] and [1] follow the request
        // order, write then read, and sharing proceeds only if both were granted.
        if (requestCode == 101) {

            // results are empty when the request was interrupted
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                savePhoto();

            } else {

                Utils.toast(ProfileActivity.this,
                        getResources().getString(R.string.storage_permission_error));
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Downloads the profile's "displayPic" through ImageHelper and shares once the download
     * reports back. On failure it still shares, passing an empty path so shareProfile sends text
     * only. When "displayPic" is empty nothing happens and no toast is shown.
     */
    private void savePhoto() {

        try {
            String imageUrl = jsonObject.optString("displayPic");
            if (!TextUtils.isEmpty(imageUrl)) {

                final ImageHelper imageHelper=new ImageHelper(this);
                imageHelper.downloadImage(imageUrl);
                imageHelper.setOnImageDownloaded(new ImageHelper.OnImageDownloaded(){

                    @Override
                    public void downloadStatus(boolean failed, String path) {
                        if(failed){

                            Log.e("Image-failed", "Downloading failed");
                            shareProfile("");
                        }else {

                            shareProfile(path);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.some_thing_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the share message from name, gender and country, adding the age after the name only
     * when "dontShowAge" is "0"; for example age "25" gives a first line of the name followed by
     * ", 25". An empty path sends plain text. Otherwise the local file is turned into a content
     * URI through FileProvider with read permission granted, so the receiving app can open it. The
     * authority string must match the provider declared in the manifest.
     */
    private void shareProfile(String imageUrl) {
        try {
            Log.d(TAG, "shareProfile() called with: imageUrl = [" + imageUrl + "]");

            String msg;
            if (jsonObject.optString("dontShowAge").equalsIgnoreCase("0")) {

                msg = jsonObject.optString("userName") + ", " + jsonObject.optString("age") + "\n" + jsonObject.optString("gender") + "\n" +
                        jsonObject.optString("country") +
                        "\n\nLook I found an awesome profile on Offshore Romance, find more such attractive people on https://play.google.com/store/apps/details?id=" + getPackageName();
            } else {
                msg = jsonObject.optString("userName") + "\n" + jsonObject.optString("gender") + "\n" +
                        jsonObject.optString("country") +
                        "\n\nLook I found an awesome profile on Offshore Romance, find more such attractive people on https://play.google.com/store/apps/details?id=" + getPackageName();
            }

            Intent share = new Intent(Intent.ACTION_SEND);

            if (TextUtils.isEmpty(imageUrl)) {
                share.setType("text/plain");
            } else {

                File f= new File(imageUrl);
                if(f.exists()) {
                    Log.e("FILEEE","EXISTS");
                    Log.e("FILEEE_SIZE",""+f.length());
                }else {
                    Log.e("FILEEE","NOT - EXISTS");
                }

                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths; that lands in the generic catch below and shows the
                // same toast.
                Uri uri = FileProvider.getUriForFile(this,"com.app.offshoreromance.provider",f);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            share.putExtra(Intent.EXTRA_TEXT, msg);
            // The chooser lists every app that accepts ACTION_SEND with this type, and it carries
            // both the text and, when set, the image stream.
            startActivity(Intent.createChooser(share, "Share using..."));

        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "No apps to share this content!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "No apps to share this content!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts three inflated layouts into the pull-to-zoom scroll view: the header holds the photo
     * ViewPager, the zoom view is the pager layout and the content view holds the profile text.
     * The later activity-level findViewById calls run after setScrollContentView, when these views
     * are already in the hierarchy.
     */
    private void loadViewForCode() {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        View headView = LayoutInflater.from(this).inflate(R.layout.profile_head_view, null, false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.fragment_view_pager, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.profile_scroll_layout, null, false);

        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setParallax(false);
        scrollView.setScrollContentView(contentView);

        LinearLayout locationLayout = (LinearLayout) contentView.findViewById(R.id.locatin_ln);
        userName = (TextView) contentView.findViewById(R.id.userName);
        age = (TextView) contentView.findViewById(R.id.age);
        designation = (TextView) contentView.findViewById(R.id.designation);
        location = (TextView) contentView.findViewById(R.id.location);
        about = (TextView) contentView.findViewById(R.id.about);
        instaviewpager = (ViewPager) findViewById(R.id.instaviewpager);
        instagramPhotoCount = (TextView) findViewById(R.id.instagramPhotoCount);
        workingLayout = (LinearLayout) findViewById(R.id.workingLayout);
        aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
        instagramLayout = (LinearLayout) findViewById(R.id.instagramLayout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

        userName.setText(jsonObject.optString("userName"));
        // Reads as job title, the localized "at", then the company; the whole row is hidden below
        // when the job title is blank or whitespace only.
        designation.setText(jsonObject.optString("jobTitle") + " " + getString(R.string.at) + " " + jsonObject.optString("company"));

        if (jsonObject.optString("jobTitle").trim().length() == 0) {
            workingLayout.setVisibility(View.GONE);
        } else {
            workingLayout.setVisibility(View.VISIBLE);
        }

        Log.e(TAG, "loadViewForCode: " + jsonObject);
        // The age gets a leading ", " so it reads after the name, e.g. ", 27"; only the value "1"
        // hides it.
        if (!jsonObject.optString("dontShowAge").equals("1")) {
            age.setText(new StringBuffer().append(", ").append(jsonObject.optString("age")));
        }
        try {

            // kilometres to miles
            int distance = (int) (Double.parseDouble(jsonObject.optString("distance")) * 0.621);

            String countryList = jsonObject.optString("preferredCountries");
            String country = jsonObject.optString("country");


            // The distance is shown only when it is not made invisible and the profile's country
            // equals the current user's default country, ignoring case; every other case shows the
            // country through setCountryText.
            if (!jsonObject.optString("makeDistanceInvisible").equals("1")) {
                locationLayout.setVisibility(View.VISIBLE);
                Log.e("COUNTRIES", country + " >> " + countryList);
                if (country.equalsIgnoreCase(appSettings.getDefaultCountry())) {

                    // For a distance of "10", 10 × 0.621 = 6.21 is cut to 6, so the text is 6
                    // followed by the miles_away_text string.
                    location.setText(distance + " " + getString(R.string.miles_away_text));

                    if (String.valueOf(distance).length()<1){
                        location.setText(country);
                    }
                }else {
                    setCountryText(country);
                }

            }else {
                setCountryText(country);
            }
        } catch (Exception e) {
            // Without a numeric distance the country is shown.
            setCountryText(jsonObject.optString("country"));
            e.printStackTrace();
        }


        about.setText(jsonObject.optString("aboutUser"));

        // A blank or whitespace-only "aboutUser" hides the about section; the literal text "null"
        // is swapped for a placeholder sentence.
        if (jsonObject.optString("aboutUser").trim().length() == 0) {
            aboutLayout.setVisibility(View.GONE);
        } else {
            aboutLayout.setVisibility(View.VISIBLE);
            String abouttext = about.getText().toString();
            if (TextUtils.isEmpty(abouttext) || abouttext.equalsIgnoreCase("null")) {
                about.setText("User haven't added any info");
            }
        }

        // The nope/like bar appears only when the "shouldShow" extra is "yes", ignoring case.
        if (getIntent().getStringExtra("shouldShow").equalsIgnoreCase("yes")) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mScreenWidth = mDisplayMetrics.widthPixels;
        // The header is 16:9 of the screen width plus 150 px; a 1080 px wide screen gives 1080 /
        // 16 × 9 = 607.5, plus 150 = 757.5, cut to 757.
        int mHeaderHeight = (int) (mScreenWidth / 16f * 9 + 150);

        scrollView.setHeaderLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, mHeaderHeight));

        viewPager = (ViewPager) headView.findViewById(R.id.viewPager);
        TextView reportView = (TextView) contentView.findViewById(R.id.reportView);

        // Copies each image's "imageURL" into backgrounds in array order, which becomes the page
        // order of the photo pager.
        if (jsonObject.optJSONArray("profile_images").length() > 0) {

            backgrounds = new String[jsonObject.optJSONArray("profile_images").length()];

            for (int i = 0; i < backgrounds.length; i++) {
                JSONObject object = jsonObject.optJSONArray("profile_images").optJSONObject(i);
                backgrounds[i] = object.optString("imageURL");
            }
        }

        LinePageIndicator mIndicator = (LinePageIndicator) ProfileActivity.this.findViewById(R.id.indicator);

        // The line indicator is hidden only for exactly one image; with none it stays visible but
        // is never attached to the pager.
        if (backgrounds.length==1){
            mIndicator.setVisibility(View.GONE);
        }else {
            mIndicator.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "loadViewForCode: "+backgrounds.length);
        // The adapter, the report tap handler and the indicator setup all sit inside this branch,
        // so none of them is set up when the profile has no images.
        if (backgrounds.length > 0) {

            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), backgrounds);

            // Keeps one page on each side of the current one alive, so a swipe shows an already
            // loaded neighbour.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(viewPagerAdapter);


            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showReportLayout();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each indicator segment gets an equal share of the screen width, e.g. 1080 px over 4
            // images gives 270 px per line.
            mIndicator.setLineWidth(mScreenWidth/viewPagerAdapter.getCount());

            mIndicator.setViewPager(viewPager);
        }

        // The Instagram request goes out only for a connected account; otherwise the whole
        // Instagram section is hidden.
        if(isConnected)
            getImagesFromInstagram();
        else
            instagramLayout.setVisibility(View.GONE);
    }

    /**
     * Shows "N/A" for an empty country or the literal "null", which is what optString returns for
     * a JSON null value.
     */
    private void setCountryText(String country) {
        if (TextUtils.isEmpty(country) || country.equalsIgnoreCase("null")) {
            location.setText("N/A");
        } else {
            location.setText(country);
        }
    }

    /**
     * Requests the account's recent media with its access token. For each item it takes
     * images.standard_resolution.url and wraps it as {"image": url}, then stores the list and its
     * count in appSettings. It reads the list back to fill instaGram and only then builds the
     * count text, the pager adapter and the circle indicator. That order matters because
     * InstaViewPagerAdapter sizes itself from instaGram.
     */
    private void getImagesFromInstagram() {
        String url = UrlHelper.INSTAGRAM_BASE + "users/" + instaId +"/media/recent/?access_token=" + instaToken;
        ApiCall.getMethod(ProfileActivity.this,url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result)
            {
                JSONArray jsonArray = result.optJSONArray("data");
                JSONArray array = new JSONArray();
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject media = jsonArray.optJSONObject(i);
                    String imageUrl = media.optJSONObject("images").optJSONObject("standard_resolution").optString("url");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("image",imageUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(object);
                }

                appSettings.setInstaGramPhotos(array);
                appSettings.setTotalCount(""+jsonArray.length());
                JSONArray photos = new JSONArray();
                try {
                    photos = appSettings.getInstaGramPhotos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                instaGram = new String[photos.length()];

                for(int i=0; i<photos.length(); i++){
                    JSONObject photo = photos.optJSONObject(i);
                    if(!photo.optString("image").equalsIgnoreCase("")){
                        instaGram[i] = photo.optString("image");
                    }
                }

                // The count is the array length, so for 12 photos the text is "12 " followed by
                // the instagram_photos string.
                instagramPhotoCount.setText(instaGram.length + " "+getResources().getString(R.string.instagram_photos));

                InstaViewPagerAdapter viewPagerAdapter = new InstaViewPagerAdapter(getSupportFragmentManager());
                instaviewpager.setOffscreenPageLimit(1);
                instaviewpager.setAdapter(viewPagerAdapter);
                CircleIndicator mIndicator = (CircleIndicator) ProfileActivity.this.findViewById(R.id.instaindicator);
                mIndicator.setViewPager(instaviewpager);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * One ViewPagerFragment per image URL; the state adapter drops off-screen fragments and keeps
     * only their saved state, so long photo lists stay light on memory.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        String backgrounds[];
        public ViewPagerAdapter(FragmentManager fragmentManager, String[] backgrounds) {
            super(fragmentManager);
            this.backgrounds = backgrounds;
        }

        @Override
        public Fragment getItem(int i) {
            return ViewPagerFragment.newInstance(backgrounds[i]);
        }

        @Override
        public int getCount() {
            return backgrounds.length;
        }
    }

    /**
     * Reads the outer instaGram field on every call instead of holding its own copy; each page
     * fragment receives the whole array together with its page index.
     */
    public class InstaViewPagerAdapter extends FragmentStatePagerAdapter {
        public InstaViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int i) {
            return InstagramPhotoFragment.newInstance(instaGram, i);
        }

        @Override
        public int getCount() {
            // six photos per page
            int pageCount;
            // With six photos per page, 0 to 5 photos give 0 / 6 + 1 = 1 page, and a whole
            // multiple of six gives exactly length / 6 pages.
            if(instaGram.length>0 && instaGram.length%6==0)
                pageCount  = instaGram.length/6;
            else
                pageCount = instaGram.length/6 + 1;

            Log.d(TAG, "getCount: "+pageCount);
            // For example 14 photos are not a multiple of six, so 14 / 6 + 1 = 2 + 1 = 3 pages,
            // and 0 photos still yield one page.
            return pageCount;
        }
    }
}
