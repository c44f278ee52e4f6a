/*
 * MainActivity hosts a three-page ViewPager (home, chat, profile) with a bottom bar of paired grey
 * and coloured icons whose visibility follows the selected page. On creation it builds the pager
 * and bar, starts or pings the background ServiceClass, fetches the free message count, and loads
 * the user's profile into AppSettings. Server replies arrive later through VolleyCallback, so the
 * profile checks run after onCreate has returned. From the profile it either shows a blocking
 * suspension dialog that ends the app, or sends a profile with too few images or an empty about
 * text to EditProfileActivity.
 */
package com.app.tindo.Activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.tindo.Fragment.ChatFragment;
import com.app.tindo.Fragment.HomeFragment;
import com.app.tindo.Fragment.ProfileFragment;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.SharedPreference;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.Services.ServiceClass;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.pyramidions.tindo.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it refers to the pager of the most recently created MainActivity; initTabs
     * reassigns it on every creation.
     */
    public static ViewPager viewPager;
    CardView bottomCard;
    ImageView tabOneGrey, tabOneIcon, tabTwoGrey, tabTwoIcon, tabThreeGrey, tabThreeIcon;
    ViewPagerAdapter adapter;
    /**
     * Added to the adapter in setupViewPager; after a restore, instantiateItem swaps in the
     * fragments the FragmentManager kept, so these instances may not be the ones on screen.
     */
    HomeFragment homeFragment = new HomeFragment();
    ChatFragment chatFragment = new ChatFragment();
    ProfileFragment profileFragment = new ProfileFragment();
    /**
     * Built during field initialisation, before onCreate; getProfileData reads the access token
     * from it and the profile callback writes the returned fields into it.
     */
    AppSettings appSettings = new AppSettings(MainActivity.this);
    RelativeLayout layoutOne, layoutTwo, layoutThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initTabs runs first so the views and adapter exist before any network callback below can
        // use them.
        initTabs();
        initService();
        getFlags();
        try {
            // The JSONException can only come from building the request body; failures inside the
            // response callback are handled there.
            getProfileData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        checkPaymentStatus();
    }

    private void checkPaymentStatus() {
        Utils utils = new Utils(MainActivity.this);
        utils.initGooglePay(MainActivity.this, true);
    }

    private void getFlags() {

        try {
            // optInt yields 0 when "freeMsgCount" is missing or not a number, and that 0 is still
            // stored.
            ApiCall.getMethod(this, UrlHelper.FLAGS, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {


                    Log.d("FLAGS", "response = [" + response + "]");

                    int count = response.optInt("freeMsgCount");

                    SharedPreference.putInt(MainActivity.this, "freeMsgCount", count);


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void getProfileData() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("accessToken", appSettings.getAccessToken());
        // The request body carries only the stored access token; the reply's "results" array holds
        // the profile.
        ApiCall.PostMethodHeaders(MainActivity.this, UrlHelper.VIEW_PROFILE, jsonRequest, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                JSONArray jsonArray = result.optJSONArray("results");
                // Only the first element of "results" is read as the user's profile; without one
                // nothing is stored or checked.
                if (jsonArray == null || jsonArray.optJSONObject(0) == null) {
                    return;
                }
                JSONObject jsonObject = jsonArray.optJSONObject(0);

                appSettings.setUserId(jsonObject.optString("id"));
                try {
                    // If "images" is missing or empty, optJSONArray or optJSONObject yields null,
                    // the chained call throws, and the catch stores an empty image URL instead.
                    appSettings.setUserImageUrl(jsonObject.optJSONArray("images").optJSONObject(0).optString("imageURL"));
                } catch (Exception e) {
                    appSettings.setUserImageUrl("");
                    e.printStackTrace();
                }
                appSettings.setAboutUs(jsonObject.optString("aboutUser"));
                appSettings.setImagesArray(jsonObject.optJSONArray("images"));
                appSettings.setJobTitle(jsonObject.optString("jobTitle"));
                appSettings.setCompany(jsonObject.optString("company"));
                appSettings.setUserName(jsonObject.optString("userName"));
                appSettings.setCollege(jsonObject.optString("school"));
                appSettings.setImagesArray(jsonObject.optJSONArray("images"));
                appSettings.setGender(jsonObject.optString("gender"));
                appSettings.setUserType(jsonObject.optString("subscription"));
                // Defaults to 0 when the field is absent, so a profile without it counts as having
                // sent nothing.
                appSettings.setSentMsgCount(jsonObject.optInt("sentMsgCount", 0));

                //SETTINGS START
                appSettings.setAge(jsonObject.optString("age"));
                appSettings.setShowAge(jsonObject.optString("dontShowAge"));
                appSettings.setShowDistance(jsonObject.optString("makeDistanceInvisible"));
                //SETTINGS END

                if (jsonObject.optString("InstaStatus").equalsIgnoreCase("connect")) {
                    appSettings.setIsInstagramConnected("true");
                    appSettings.setInstagramName(jsonObject.optString("InstaName"));
                    appSettings.setInstagramToken(jsonObject.optString("InstaToken"));
                    appSettings.setInstagramId(jsonObject.optString("InstaSenderID"));
                } else {
                    appSettings.setInstagramName("");
                    appSettings.setTotalCount("0");
                    appSettings.setIsInstagramConnected("false");
                    appSettings.setInstaGramPhotos(new JSONArray());
                }
                appSettings.setIsLogged("true");
                appSettings.setUserId(jsonObject.optString("id"));
                try {
                    appSettings.setUserImageUrl(jsonObject.optJSONArray("images").optJSONObject(0).optString("imageURL"));
                } catch (Exception e) {
                    appSettings.setUserImageUrl("");
                    e.printStackTrace();
                }


                // Only the string "1", compared ignoring case, marks a suspension; any other
                // value, or a missing key, goes on to the profile-completeness checks.
                String isSuspendedKey = jsonObject.optString("isSuspended");

                if (!TextUtils.isEmpty(isSuspendedKey) && isSuspendedKey.equalsIgnoreCase("1")) {
                    showSuspendedAccount();
                } else {
                    // These checks read back the values just written to AppSettings. Example: two
                    // images shows the photo toast and opens EditProfileActivity; three images
                    // with an empty "aboutUser" shows the about toast instead; three images and
                    // some text open nothing.
                    if (appSettings.getImagesArray() != null && appSettings.getImagesArray().length() >= 3) {
                        if (TextUtils.isEmpty(appSettings.getAboutUs())) {
                            Toast.makeText(MainActivity.this, "You should have something about you added, it can't be empty!", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(MainActivity.this, EditProfileActivity.class);
                            startActivity(i);
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "You should have atleast 3 photos in your profile", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(MainActivity.this, EditProfileActivity.class);
                        startActivity(i);
                    }
                }


            }
        });
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes every activity in this task and
     * then ends the process.
     */
    private void showSuspendedAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
        builder.setTitle("Account Suspended");
        builder.setMessage("Your profile is suspended from our platform due to inactivity/spam/report/low profile credibility, you can contact to the email address given in app's playstore description in order to proceed further.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finishAffinity();
                        System.exit(0);
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void initService() {
        // A running service is not started again; it is told through an Emitters instance to emit
        // the online state instead.
        if (!isMyServiceRunning(ServiceClass.class)) {
            startService(new Intent(this, ServiceClass.class));
        } else {
            new ServiceClass.Emitters(MainActivity.this).emitonline();
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list, and a service counts as running when its
        // class name matches exactly.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTabs() {
        viewPager = findViewById(R.id.viewpager);
        bottomCard = findViewById(R.id.bottomCard);
        tabOneGrey = findViewById(R.id.tabOneGrey);
        tabOneIcon = findViewById(R.id.tabOneIcon);
        tabTwoGrey = findViewById(R.id.tabTwoGrey);
        tabTwoIcon = findViewById(R.id.tabTwoIcon);
        tabThreeGrey = findViewById(R.id.tabThreeGrey);
        tabThreeIcon = findViewById(R.id.tabThreeIcon);
        layoutOne = findViewById(R.id.layoutOne);
        layoutTwo = findViewById(R.id.layoutTwo);
        layoutThree = findViewById(R.id.layoutThree);
        // The icons are set to the first-tab state before the adapter exists, and setupViewPager
        // may switch them to the chat state when the launching intent asks for tab 1.
        setupTabIcons();
        setupViewPager(viewPager);
        // Elevation is applied only on API levels above KITKAT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            bottomCard.setCardElevation(10);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change hides the soft keyboard, both through the window mode and
                // through Utils.hideKeyboard.
                MainActivity.this.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Utils.hideKeyboard(MainActivity.this);
                if (position == 0) {
                    setupTabIcons();
                } else if (position == 1) {
                    // adapter.getItem(1) returns the live chat fragment because instantiateItem
                    // keeps the list in step with the FragmentManager, so the refresh reaches the
                    // shown fragment.
                    try {
                        ((ChatFragment) adapter.getItem(1)).getNewMatchesDatas();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setupTabIconsTwo();
                } else if (position == 2) {
                    setupTabIconsThree();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        layoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bar tap scrolls with animation when changing page and sets the same page
                // without animation otherwise; the page listener then updates the icons.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        layoutTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        layoutThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2, true);
                } else {
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    /**
     * Each of the three icon methods shows exactly one coloured icon and grey versions of the
     * other two; this one marks the first page.
     */
    private void setupTabIcons() {
        tabOneGrey.setVisibility(View.GONE);
        tabOneIcon.setVisibility(View.VISIBLE);

        tabTwoGrey.setVisibility(View.VISIBLE);
        tabTwoIcon.setVisibility(View.GONE);


        tabThreeGrey.setVisibility(View.VISIBLE);
        tabThreeIcon.setVisibility(View.GONE);

    }

    /**
     * Marks the second (chat) page as selected.
     */
    private void setupTabIconsTwo() {
        tabOneGrey.setVisibility(View.VISIBLE);
        tabOneIcon.setVisibility(View.GONE);

        tabTwoGrey.setVisibility(View.GONE);
        tabTwoIcon.setVisibility(View.VISIBLE);


        tabThreeGrey.setVisibility(View.VISIBLE);
        tabThreeIcon.setVisibility(View.GONE);
    }

    /**
     * Marks the third (profile) page as selected.
     */
    private void setupTabIconsThree() {
        tabOneGrey.setVisibility(View.VISIBLE);
        tabOneIcon.setVisibility(View.GONE);

        tabTwoGrey.setVisibility(View.VISIBLE);
        tabTwoIcon.setVisibility(View.GONE);


        tabThreeGrey.setVisibility(View.GONE);
        tabThreeIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the keyboard each time the activity returns to the foreground, not only on page
        // changes.
        Utils.hideKeyboard(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Pages are kept in insertion order, so the index passed to addFrag order is the page position
     * used by the listeners and tab extra.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fragment) {
            super(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when the FragmentManager holds no
            // fragment for that position, so this serves first creation.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /** After a restore the pager shows the fragments it kept, so they replace the new ones. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // set works only because addFrag filled every position before the adapter was
            // attached; a position past the list would throw.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are shown; the icons in the bottom bar label the pages.
            return null;
        }
    }

    public void setupViewPager(ViewPager viewPager) {

        // Adding home, chat, profile in this order fixes them at positions 0, 1 and 2, which
        // onPageSelected and the bar listeners rely on.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(homeFragment, "Home");
        adapter.addFrag(chatFragment, "Chat");
        adapter.addFrag(profileFragment, "Profile ");
        viewPager.setAdapter(adapter);
        try {
            // When the intent has no "tab" extra, getStringExtra returns null, the call below
            // throws, and the catch leaves the pager on page 0; only "1" moves it to chat.
            String switchTab = getIntent().getStringExtra("tab");
            if (switchTab.equalsIgnoreCase("1")) {
                viewPager.setCurrentItem(1);
                setupTabIconsTwo();
            }
        } catch (Exception e) {

        }
    }

}
