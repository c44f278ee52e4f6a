/*
 * Drives the phone-number verification screen: it collects a four-digit code in four one-character
 * fields, posts it to a verify endpoint, and routes the user onward. The route depends on whether
 * this is a password reset, a social sign-in, or an account that is already verified or still new.
 * Outside the reset flow, a countdown shows the code from the "otp" intent extra as a notification
 * at a random second and fills the fields with it. A successful check stores the returned access
 * token in AppSettings, and the later device-token, password and profile requests read it back
 * from there. Alongside this, a Google API client for fused location connects in onResume and
 * disconnects in onPause, and the newest coordinates are kept as strings.
 */
package com.app.tindo.Activity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.pyramidions.tindo.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own listener for the Google API client's connection callbacks and for fused location
 * updates, so the client and the update requests are all registered with this instance.
 */
public class OTPVerficationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    LinearLayout verifiedLayout, valueLayout;

    ImageView editIcons, backButton;
    Button nextButton;

    EditText otp_edit_one, otp_edit_two, otp_edit_three, otp_edit_four;

    TextView phoneNumber, tvSeconds;
    /**
     * type caches AppSettings' login type; it is read again when verification succeeds, so that
     * later value is the one used for routing.
     */
    String mobileNumber, OTP, type;
    AppSettings appSettings = new AppSettings(this);
    /**
     * True only when the "userStatus" extra equals "1", ignoring case; it decides between the main
     * screen and profile setup after a normal verification.
     */
    private boolean isVerified;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Coordinates are stored as decimal strings built by concatenating with an empty string, and
     * are refreshed from either the last known location or each update.
     */
    private String latitudeValue;
    private String longitudeValue;
    private String TAG = OTPVerficationActivity.class.getSimpleName();
    private String newPassword;
    /**
     * Read from the intent in initViews; it selects the verify endpoint, skips the auto-fill
     * countdown and makes success go through addPassword.
     */
    private boolean isForgotPassword = false;
    /**
     * Stays null in the reset flow because the countdown is only created when isForgotPassword is
     * false, hence the null check in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_otpverfication);

        // Views must be looked up before initListners attaches listeners to them, and initlocation
        // must build mGoogleApiClient before settingsrequest uses it.
        initViews();
        initListners();
        initlocation();


        // On API 23 and later the location setup waits for the permission reply in
        // onRequestPermissionsResult; older versions get install-time permissions and set it up at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        } else {
            // Below API 23 the settings check runs before initlocationRequest, the reverse of the
            // order used after a granted runtime permission; both only need mGoogleApiClient to
            // exist.
            settingsrequest();
            initlocationRequest();
        }
    }

    /**
     * Reports only whether the GPS provider is switched on; network-based location is not
     * considered.
     */
    public boolean checkGpsisEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", "" + requestCode);
        // Request code 1 matches the coarse-location request made in onCreate; a denied or empty
        // result leaves mLocationRequest null and skips the settings check.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initlocationRequest();
                    settingsrequest();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initlocationRequest();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initlocation() {
        checkCallingOrSelfPermission("");
        // Registers this activity for connection callbacks and failures; the client does not
        // connect here, only in onResume.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    private void initlocationRequest() {
        // Interval and fastest interval are in milliseconds: updates are asked for every 100
        // seconds, but may arrive as often as once per second if other requests produce them.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(100000)
                .setFastestInterval(1000);
    }

    /**
     * Asks Play services whether the device's location settings meet a high-accuracy request; this
     * request object is used only for the check and not for the updates.
     */
    public void settingsrequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // setAlwaysShow(true) makes the resolution dialog appear even if the user declined it
        // before.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // When the settings already fit, nothing more is done; status codes other than
                    // these two are ignored.
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {

                            // Opens the system dialog for changing location settings, and its
                            // outcome comes back to this activity under request code 5; a failure
                            // to send the intent is silently ignored.
                            status.startResolutionForResult(OTPVerficationActivity.this, 5);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });

    }




    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump can intercept the inflation of every view on
        // this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    public void verifyOtp() throws JSONException {
        String apiName;
        // A password reset verifies against VERIFY_OTP, while sign-in verifies against VERIFY;
        // both get the same body.
        if (isForgotPassword) {
            apiName = UrlHelper.VERIFY_OTP;
        } else {
            apiName = UrlHelper.VERIFY;
        }
        JSONObject jsonObject = new JSONObject();
        // The code is the four fields joined in order; an empty field simply shortens the string,
        // so "4", "", "2", "1" is sent as "421".
        OTP = otp_edit_one.getText().toString() + otp_edit_two.getText().toString() + otp_edit_three.getText().toString() + otp_edit_four.getText().toString();
        jsonObject.put("OTP", OTP);
        // The country code comes straight from the launching intent, while the number comes from
        // the "mobile_number" extra read in initViews.
        jsonObject.put("countryCode", getIntent().getStringExtra("countryCode"));
        jsonObject.put("mobileNumber", mobileNumber);

        ApiCall.PostMethod(OTPVerficationActivity.this, apiName, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Swaps the input panel for the verified panel at once; navigation follows three
                // seconds later so the user can see the confirmation.
                valueLayout.setVisibility(View.GONE);
                verifiedLayout.setVisibility(View.VISIBLE);
                type = appSettings.getLoginType();
                // The token must be saved here because addPassword's follow-up, updateToken and
                // getProfileData all read it back from AppSettings rather than from this response.
                appSettings.setAccessToken(result.optString("accessToken"));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        // Routing order: a reset always goes to addPassword; otherwise a login
                        // type of "fb" (any case) wins over isVerified, and only non-social,
                        // unverified users go to profile setup.
                        if (isForgotPassword) {
                            try {
                                // Resets the stored login type to "normal" before the password is
                                // set, so later screens see a regular phone login.
                                appSettings.setLoginType("normal");
                                addPassword();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (type.equalsIgnoreCase("fb")) {
                                moveSocialInitiProfile();
                            } else if (isVerified) {
                                gotToMainScreen();
                            } else {
                                moveInitProfileActivity();

                            }
                        }
                    }
                }, 3 * 1000);

            }

        });
    }


    /**
     * Sends the number and the new password from the "newPassword" extra; it runs only after a
     * reset verification has stored its token.
     */
    public void addPassword() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mobileNumber", mobileNumber);
        jsonObject.put("password", newPassword);
        ApiCall.PostMethod(this, UrlHelper.ADD_PASSWORD, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.e("RESPONSE", result.optString("message"));
                // Success needs both an "error" of "false" and a message containing
                // "successfully"; any other message is shown as a toast and the user stays on this
                // screen.
                if (result.optString("error").equalsIgnoreCase("false")) {
                    String message = result.optString("message");
                    if (message.contains("successfully")) {
                        String accessToken = result.optString("accessToken");
                        // Replaces the verification token with the one returned by the password
                        // call before gotToMainScreen reads it.
                        appSettings.setAccessToken(accessToken);
                        gotToMainScreen();
                    } else {
                        Toast.makeText(OTPVerficationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(OTPVerficationActivity.this, getString(R.string.some_thing_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both requests go out straight away without waiting on each other; only the profile reply
     * leads on to the main screen, and the device-token reply is ignored.
     */
    private void gotToMainScreen() {
        try {
            updateToken();
            getProfileData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void moveSocialInitiProfile() {

        // Passes the number under "mobileNumber", a different key from the "mobile_number" used
        // for InitProfileActivity; this activity is not finished, so it remains on the back stack.
        Intent intent = new Intent(OTPVerficationActivity.this, SocialInitProfileActivity.class);
        intent.putExtra("mobileNumber", mobileNumber);
        startActivity(intent);
    }

    private void updateToken() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Links the stored push-messaging token to the current access token, tagged with os
        // "android", so the server can reach this device.
        jsonObject.put("accessToken", appSettings.getAccessToken());
        jsonObject.put("deviceToken", appSettings.getFireBaseToken());
        jsonObject.put("os", "android");
        ApiCall.PostMethodHeaders(OTPVerficationActivity.this, UrlHelper.DEVICE_TOKEN, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {

            }
        });
    }

    private void getProfileData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());

        ApiCall.PostMethodHeaders(OTPVerficationActivity.this, UrlHelper.VIEW_PROFILE, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only the first element of "results" is used as the signed-in user's profile.
                JSONArray resultsArrayValue = result.optJSONArray("results");
                JSONObject resultsValue = resultsArrayValue.optJSONObject(0);
                // The logged-in flag is set before any other field is copied, together with the id
                // and name.
                appSettings.setIsLogged("true");
                appSettings.setUserId(resultsValue.optString("id"));
                appSettings.setUserName(resultsValue.optString("userName"));
                try {
                    // The profile image is the URL of the first entry in "images"; if the array is
                    // absent or empty the chain throws and the stored URL falls back to an empty
                    // string.
                    appSettings.setUserImageUrl(resultsValue.optJSONArray("images").optJSONObject(0).optString("imageURL"));
                } catch (Exception e) {
                    appSettings.setUserImageUrl("");
                    e.printStackTrace();
                }
                appSettings.setAboutUs(resultsValue.optString("aboutUser"));
                appSettings.setJobTitle(resultsValue.optString("jobTitle"));
                appSettings.setCompany(resultsValue.optString("company"));
                appSettings.setCollege(resultsValue.optString("school"));
                appSettings.setGender(resultsValue.optString("gender"));
                // Stores the whole images array as well as the first URL taken above.
                appSettings.setImagesArray(resultsValue.optJSONArray("images"));
                appSettings.setShowAge(resultsValue.optString("dontShowAge"));
                appSettings.setAge(resultsValue.optString("age"));
                appSettings.setShowDistance(resultsValue.optString("makeDistanceInvisible"));

                String instaStatus = resultsValue.optString("InstaStatus");
                // Only an "InstaStatus" of "connect" (any case) copies the Instagram name, token
                // and id; any other value clears the name, count and photos and marks it
                // disconnected.
                if (instaStatus.equalsIgnoreCase("connect")) {
                    appSettings.setIsInstagramConnected("true");
                    appSettings.setInstagramName(resultsValue.optString("InstaName"));
                    appSettings.setInstagramToken(resultsValue.optString("InstaToken"));
                    appSettings.setInstagramId(resultsValue.optString("InstaSenderID"));
                } else {

                    appSettings.setInstagramName("");
                    appSettings.setTotalCount("0");
                    appSettings.setIsInstagramConnected("false");
                    appSettings.setInstaGramPhotos(new JSONArray());
                }

                // Called only from this reply, so the main screen opens after the profile is
                // cached.
                moveMainActivity();

            }

        });
    }

    private void moveMainActivity() {
        Intent mainActivityIntent = new Intent(OTPVerficationActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards this screen and every earlier one, so Back from the
        // main screen does not return here.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // "0" is passed as the "tab" extra to MainActivity.
        mainActivityIntent.putExtra("tab", "0");
        startActivity(mainActivityIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Connecting here, not in onCreate, pairs with the disconnect in onPause; onConnected then
        // reads or requests the location.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed before disconnecting, because removal needs a connected client; an
        // unconnected client is left alone.
        if (mGoogleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The code is not filled in or notified once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /* Shows the verification code as a notification */

    private void sendOTPNotification(String otp) {

        // The builder below uses the channel id from resources, which is the same id
        // getNotificationChannel registers.
        String channelId = getString(R.string.channel_id);

        Intent notificationIntent = new Intent();
        // The pending intent wraps an empty Intent and is used only as the full-screen intent,
        // which with maximum priority lets the notification pop up over the screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Channels exist from API 26 on, and there the channel must be created before notify or
        // the notification is not shown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getNotificationManager(this);
            getNotificationChannel(notificationManager, getString(R.string.app_name));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("Your Offshore Romance verification code is: " + otp);
        // Set the text in the notification
        builder.setStyle(bigTextStyle);

        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_sms_white);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_sms_white));
        builder.setPriority(Notification.PRIORITY_MAX);

        builder.setFullScreenIntent(pendingIntent, true);

        // Cancel notification after clicking on it
        builder.setAutoCancel(true);

        // Running a notification
        Notification notification = builder.build();
        NotificationManager notificationManager = getNotificationManager(this);
        // Always id 1, so a later code notification replaces an earlier one instead of stacking.
        notificationManager.notify(1, notification);


    }


    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getNotificationChannel(NotificationManager notificationManager,
                                        String channelId) {

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String channel_id = getString(R.string.channel_id);
        CharSequence channel_name = getString(R.string.channel_name);
        String channel_description = getString(R.string.channel_description) + channelId;
        NotificationChannel mChannel = new NotificationChannel(channel_id, channel_name, importance);
        mChannel.setDescription(channel_description);
        mChannel.enableVibration(true);
        // The vibration pattern holds a single value of 2000.
        mChannel.setVibrationPattern(new long[]{2000});
        // Creating a channel with an id that already exists does not add a second channel, so
        // calling this for every notification is harmless.
        notificationManager.createNotificationChannel(mChannel);

    }


    /**
     * One instance per code field; it keys off the watched view's id, so each field knows which
     * one follows it.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }


        @Override

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            // Focus moves forward as soon as a field holds exactly one character, and the last
            // field hides the keyboard; setText calls from the auto-fill go through this path too.
            switch (view.getId()) {
                case R.id.otp_edit_one:
                    if (text.length() == 1)
                        otp_edit_two.requestFocus();
                    break;
                case R.id.otp_edit_two:
                    if (text.length() == 1)
                        otp_edit_three.requestFocus();
                    break;
                case R.id.otp_edit_three:
                    if (text.length() == 1)
                        otp_edit_four.requestFocus();
                    break;
                case R.id.otp_edit_four:
                    if (text.length() == 1)
                        Utils.hideKeyboard(OTPVerficationActivity.this);
                    break;
            }

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Returns without a location unless at least one of fine or coarse location is granted;
        // onCreate only asks for coarse.
        if (ActivityCompat.checkSelfPermission(OTPVerficationActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(OTPVerficationActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


        // With no cached fix, updates are requested using mLocationRequest from
        // initlocationRequest; any exception from that call is caught and ignored.
        if (mLastLocation == null) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, OTPVerficationActivity.this);
            } catch (Exception e) {

            }
        } else {
            latitudeValue = "" + mLastLocation.getLatitude();
            longitudeValue = "" + mLastLocation.getLongitude();
            Utils.log(TAG, "mylat:" + latitudeValue + ",mylong:" + longitudeValue);

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the stored pair, so only the latest fix is kept.
        latitudeValue = "" + location.getLatitude();
        longitudeValue = "" + location.getLongitude();
        Utils.log(TAG, "mylat:" + latitudeValue + ",mylong:" + longitudeValue);

    }

    private void initViews() {
        verifiedLayout = findViewById(R.id.verifiedLayout);
        valueLayout = findViewById(R.id.valueLayout);
        nextButton = (Button) findViewById(R.id.nextButton);
        otp_edit_one = findViewById(R.id.otp_edit_one);
        otp_edit_two = findViewById(R.id.otp_edit_two);
        otp_edit_three = findViewById(R.id.otp_edit_three);
        otp_edit_four = findViewById(R.id.otp_edit_four);
        editIcons = findViewById(R.id.editIcons);
        backButton = findViewById(R.id.backButton);

        phoneNumber = findViewById(R.id.phoneNumber);
        tvSeconds = findViewById(R.id.tv_timer);

        // The number is read from "mobile_number"; it is both shown on screen and sent with every
        // request.
        mobileNumber = getIntent().getStringExtra("mobile_number");
        type = appSettings.getLoginType();
        final String localOTP = getIntent().getStringExtra("otp");
        newPassword = getIntent().getStringExtra("newPassword");
        isForgotPassword = getIntent().getBooleanExtra("isForgotPassword", false);
        if (!isForgotPassword) {
            Random random = new Random();
            // nextInt(29) yields 0 to 28, so after adding 1 the fill-in second falls between 1 and
            // 29, always inside the 60-second countdown.
            final int randomTime = random.nextInt(29) + 1; //1-29
            Log.d("TIME_FINISH", "" + randomTime);

            // Counts down and fills in the code once the random second is reached
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division shows whole seconds: 45999 ms remaining appears as "45
                    // seconds".
                    tvSeconds.setText(millisUntilFinished / 1000 + " seconds");
                    Log.d("TIMER", millisUntilFinished + "");
                    // With randomTime 12, the tick whose remaining time divides down to 12 cancels
                    // the timer and fills the code, so the display stops at 12.
                    if (randomTime == (millisUntilFinished / 1000)) {
                        cancel();
                        finishTimerSendNotification(localOTP);
                    }
                }

                @Override
                public void onFinish() {
                    // Runs only if no tick matched the random second before the timer ended, so
                    // the code is still filled in.
                    finishTimerSendNotification(localOTP);
                }
            };
            countDownTimer.start();
        }


        // The extra is compared with "1" case-insensitively; any other value counts as not
        // verified.
        String userStatus = getIntent().getStringExtra("userStatus");
        if (userStatus.equalsIgnoreCase("1")) {
            isVerified = true;
        } else {
            isVerified = false;
        }

        phoneNumber.setText(mobileNumber);
    }

    private void finishTimerSendNotification(String localOtp) {
        try {
            // The notification is posted before the fields are filled.
            tvSeconds.setText("Received");
            sendOTPNotification(localOtp);
            // Splits the code one character per field, so "4821" fills 4, 8, 2 and 1; a shorter
            // code throws here, leaving earlier fields filled and the notification already shown.
            otp_edit_one.setText(localOtp.substring(0, 1));
            otp_edit_two.setText(localOtp.substring(1, 2));
            otp_edit_three.setText(localOtp.substring(2, 3));
            otp_edit_four.setText(localOtp.substring(3, 4));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before sending; a JSON error while building the body is only
                // printed and no request is sent.
                Utils.hideKeyboard(OTPVerficationActivity.this, otp_edit_four);
                try {
                    verifyOtp();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Editing the number and pressing back both just close this screen, returning to whatever
        // screen opened it.
        editIcons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        otp_edit_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp_edit_one.requestFocus();
                // Tapping the first field refocuses it and makes sure it takes numeric input.
                otp_edit_one.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        // Each field gets its own watcher, which moves focus along the fields in order.
        otp_edit_one.addTextChangedListener(new GenericTextWatcher(otp_edit_one));
        otp_edit_two.addTextChangedListener(new GenericTextWatcher(otp_edit_two));
        otp_edit_three.addTextChangedListener(new GenericTextWatcher(otp_edit_three));
        otp_edit_four.addTextChangedListener(new GenericTextWatcher(otp_edit_four));

    }

    private void moveInitProfileActivity() {
        // Saves the number and the "init" login state before opening profile setup, then closes
        // this screen so Back does not return to it.
        appSettings.setMobileNumber(mobileNumber);
        appSettings.setIsLogged("init");
        Intent initIntent = new Intent(OTPVerficationActivity.this, InitProfileActivity.class);
        initIntent.putExtra("mobile_number", mobileNumber);
        startActivity(initIntent);
        finish();
    }
}
