/*
 * Runs the sign-in entry screen: a four-page title pager that turns by itself, a phone-number
 * button whose visibility comes from a server flags call, and a Facebook login button. A Facebook
 * login goes from the LoginManager callback to a Graph "me" request, which saves the profile
 * details in AppSettings, and then to a server check of the Facebook id. New users go to
 * PhoneNumberActivity with login type "fb". Known users get their access token stored and their
 * device token registered, then their profile is loaded into AppSettings before MainActivity
 * opens. onActivityResult has to hand results to the CallbackManager, or the login callback never
 * fires.
 */
package com.app.tindo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tindo.Fragment.TitlePagerFragment;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.SharedPreference;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.pyramidions.tindo.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    Button phoneNumber, facebookButton;
    CallbackManager callbackManager;
    LoginButton loginFbButton;
    LoginManager loginManager;
    ViewPager viewPager;
    ImageView backgroundImage;

    /**
     * One background image URL per pager page, read at the same position as titles; getItem
     * indexes both arrays, so this one needs at least titles.length entries.
     */
    String[] backgrounds = {
            "http://203.0.113.10/images/background.jpg",
            "http://203.0.113.10/images/background_phone_number.jpg",
            "http://203.0.113.10/images/background.jpg",
            "http://203.0.113.10/images/background_phone_number.jpg"
    };

    private String TAG = SplashActivity.class.getSimpleName();
    /**
     * Request code checked in onActivityResult; results that carry this value (0) are not passed
     * to the Facebook callback manager.
     */
    private int RC_SIGN_IN = 0;
    /**
     * Index of the page the auto-advance runnable last selected; only the runnable changes it, so
     * a manual swipe does not move it and the next tick continues from this value.
     */
    int currentitem;
    Handler handler;

    /**
     * Built during field initialisation with the activity as its context, before onCreate runs.
     */
    AppSettings appSettings = new AppSettings(this);
    String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Filled here because getString needs the created activity's resources; its four entries
        // set the pager's page count through getCount.
        titles = new String[]{
                getString(R.string.text_one),
                getString(R.string.text_two),
                getString(R.string.three),
                getString(R.string.text_four)
        };
        // The SDK is set up before initFacebookLogin creates the CallbackManager and takes the
        // LoginManager instance.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // initViews has to run before getFlags and initListners, because both use the buttons it
        // looks up.
        initViews();
        getFlags();
        initListners();
        initFacebookLogin();
        generateKeyHash();

    }

    /**
     * Fetches the server flags. A phoneNumberLogin of 1 shows the phone-number button; any other
     * value, or a missing key (optInt gives 0), hides it. freeMsgCount, which is 0 when absent, is
     * saved in SharedPreference under the same key.
     */
    private void getFlags() {
        try {
            ApiCall.getMethod(SplashActivity.this, UrlHelper.FLAGS, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d(TAG, "response = [" + response + "]");
                    try {
                        if (response.optInt("phoneNumberLogin") == 1) {
                            phoneNumber.setVisibility(View.VISIBLE);
                        } else {
                            phoneNumber.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int freeMsgCount = response.optInt("freeMsgCount");

                    SharedPreference.putInt(SplashActivity.this, "freeMsgCount", freeMsgCount);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a Base64 string of the SHA digest of each signing certificate of this package to the
     * debug log under the "KeyHash:" tag; a failed package lookup or digest algorithm is caught
     * and logs nothing.
     */
    private void generateKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", sign);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Creates the CallbackManager that onActivityResult feeds and registers the login callback on
     * the shared LoginManager; success hands the LoginResult to get_data_for_facebook, while
     * cancel and error only log.
     */
    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        loginFbButton = (LoginButton) findViewById(R.id.loginFbButton);
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.e(TAG, "Access token received");
                get_data_for_facebook(loginResult);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onCancel: canceling the facebook");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "onError: " + exception);
            }
        });

    }

    /**
     * Any request code other than RC_SIGN_IN (0) goes to the Facebook CallbackManager, which then
     * calls the registered login callback; a code of 0 reaches only the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    /**
     * Asks the Graph API for the current user with the fields set below, using the new access
     * token, and handles the reply on a callback.
     */
    private void get_data_for_facebook(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken()
                , new GraphRequest.GraphJSONObjectCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.e(TAG, "Facebook_Response :" + object);
                        JSONObject data = new JSONObject();
                        try {
                            String firstName = object.optString("first_name");
                            String lastName = object.optString("last_name");
                            String fbToken = object.optString("id");
                            // The picture URL is built by placing the Facebook id between the
                            // Graph host and "/picture?type=large".
                            String imageUrl = "https://graph.facebook.com/" + fbToken + "/picture?type=large";
                            // Without an email nothing is saved and the dialog is shown instead.
                            // Otherwise the email, picture URL, full name and id are stored as one
                            // JSON string in AppSettings before the server check.
                            if (!object.has("email")) {
                                showAlerDialog();
                                return;
                            }
                            data.put("email", object.optString("email"));
                            data.put("imageURL", imageUrl);
                            // optString gives "" for a missing part, so a profile with only a
                            // first name is stored as that name followed by a space.
                            data.put("userName", firstName + " " + lastName);
                            data.put("fbToken", fbToken);

                            appSettings.setFbDetails(data.toString());

                            socialLogin(fbToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Fields requested from the Graph API; the callback reads only id, first_name, last_name
        // and email.
        parameters.putString("fields", "id, first_name, last_name, email,gender,age_range, locale, birthday ");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shows missing_layout as a full-width, centred dialog for a login that returned no email;
     * confirming logs out of Facebook so the next attempt starts a fresh login.
     */
    private void showAlerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.missing_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        TextView confirmBtn = (TextView) dialog.findViewById(R.id.confirmButton);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginManager.logOut();
                dialog.dismiss();
            }
        });
    }

    private String formatString(String bday) {
        String[] datArray = bday.split("/");
        String mon = datArray[0];
        String day = datArray[1];
        String year = datArray[2];

        return year + "-" + mon + "-" + day;
    }

    /**
     * Posts the Facebook id to FB_CHECK. A newUser of "yes" in any case sends the user to
     * phone-number registration with login type "fb". Any other reply counts as an existing
     * account: its accessToken is stored first, because updateToken and getProfileData both read
     * it from AppSettings.
     */
    private void socialLogin(String token) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("fbToken", token);

        ApiCall.PostMethod(SplashActivity.this, UrlHelper.FB_CHECK, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optString("newUser").equalsIgnoreCase("yes")) {
                    movePhoneNumberActivity("fb");
                } else {
                    appSettings.setAccessToken(result.optString("accessToken"));
                    try {
                        // The device-token reply is not waited for; the profile request is sent
                        // right after.
                        updateToken();
                        getProfileData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Links this device's Firebase token to the account by sending the stored access token, the
     * token and os "android"; the reply is ignored.
     */
    private void updateToken() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("accessToken", appSettings.getAccessToken());
        object.put("deviceToken", appSettings.getFireBaseToken());
        object.put("os", "android");

        ApiCall.PostMethodHeaders(SplashActivity.this, UrlHelper.DEVICE_TOKEN, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {

            }
        });
    }

    /**
     * Loads the signed-in profile, using the first element of "results" as the user, copies its
     * fields into AppSettings and then opens MainActivity.
     */
    private void getProfileData() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("accessToken", appSettings.getAccessToken());
        ApiCall.PostMethodHeaders(SplashActivity.this, UrlHelper.VIEW_PROFILE, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject jsonObject = result.optJSONArray("results").optJSONObject(0);
                // SplashScreen reads this "true" to skip this screen on later launches.
                appSettings.setIsLogged("true");
                appSettings.setUserId(jsonObject.optString("id"));
                try {
                    // The first image's URL becomes the profile image; an exception from a missing
                    // images array stores an empty URL instead.
                    appSettings.setUserImageUrl(jsonObject.optJSONArray("images").optJSONObject(0).optString("imageURL"));
                } catch (Exception e) {
                    appSettings.setUserImageUrl("");
                    e.printStackTrace();
                }
                appSettings.setAboutUs(jsonObject.optString("aboutUser"));
                appSettings.setJobTitle(jsonObject.optString("jobTitle"));
                appSettings.setCompany(jsonObject.optString("company"));
                appSettings.setUserName(jsonObject.optString("userName"));
                appSettings.setCollege(jsonObject.optString("school"));
                appSettings.setImagesArray(jsonObject.optJSONArray("images"));
                appSettings.setGender(jsonObject.optString("gender"));
                appSettings.setAge(jsonObject.optString("age"));
                appSettings.setShowAge(jsonObject.optString("dontShowAge"));
                appSettings.setSentMsgCount(jsonObject.optInt("sentMsgCount", 0));
                appSettings.setShowDistance(jsonObject.optString("makeDistanceInvisible"));
                appSettings.setUserType(jsonObject.optString("subscription"));
                try {
                    appSettings.setPreferredCountries(jsonObject.optString("preferredCountries"));
                    appSettings.setDefaultCountry(jsonObject.optString("country"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only an InstaStatus of "connect" in any case stores the Instagram name, token
                // and id. Otherwise the Instagram state is reset: empty name, count "0", not
                // connected and an empty photo array.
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
                moveMainActivity();
            }
        });
    }

    /**
     * The phone button starts a "normal" phone login. The Facebook button logs out first, so the
     * SDK always runs a new login asking for public_profile and email.
     */
    private void initListners() {
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePhoneNumberActivity("normal");
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logOut();
                loginManager.logInWithReadPermissions(SplashActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * Stores the login type before PhoneNumberActivity starts; this activity is not finished, so
     * it stays on the back stack.
     */
    private void movePhoneNumberActivity(String type) {
        Intent i = new Intent(SplashActivity.this, PhoneNumberActivity.class);
        appSettings.setLoginType(type);
        startActivity(i);
    }

    private void moveMainActivity() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        // Passes the same "tab" value "0" that SplashScreen passes for a user who is already
        // logged in.
        i.putExtra("tab", "0");
        startActivity(i);
    }

    private void initViews() {
        phoneNumber = (Button) findViewById(R.id.phoneNumber);
        facebookButton = (Button) findViewById(R.id.facebookButton);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter builds one TitlePagerFragment per title, and one page on each side of the
        // current one is kept alive.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(viewPagerAdapter);

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        handler = new Handler();

        // Advances the pager every 3 seconds and wraps around
        final Runnable update = new Runnable() {
            public void run() {
                // With four pages, currentitem goes 1, 2, 3 and then wraps to 0; each run posts
                // itself again 3000 ms later.
                if (currentitem < viewPager.getAdapter().getCount() - 1) {
                    currentitem++;
                } else {
                    currentitem = 0;
                }
                viewPager.setCurrentItem(currentitem);
                handler.postDelayed(this, 3000);
            }
        };

        // The first tick comes 3000 ms after setup, so page 0 stays up that long.
        handler.postDelayed(update, 3000);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pager's auto-advance, which would otherwise repost itself for good.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Supplies pager pages from the parallel titles and backgrounds arrays; each page gets the
     * title, background URL and position at the same index.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {


        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);


        }

        @Override
        public Fragment getItem(int position) {
            return TitlePagerFragment.newInstance(titles[position], backgrounds[position], position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

    }
}
