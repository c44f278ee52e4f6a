/*
 * Collects a user's gender and date of birth on a two-page form, finds the device location, and
 * then registers the profile with the server. The location comes from the Google Play services
 * fused location client, or from the last known fix of any enabled LocationManager provider.
 * Shared state ties the flow together. `page` tracks which form page is showing.
 * `latitudeValue`/`longitudeValue` are filled by onConnected, onLocationChanged or getMyLocation.
 * `genderValue` and `dateofBirthValue` are set from clicks. uploadData refuses to post until both
 * coordinates are non-empty. A successful post sends the device token, loads the profile into
 * AppSettings and opens MainActivity. The client must be built in onCreate before onResume
 * connects it, and onPause disconnects it.
 */
package com.app.tindo.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, client-connection and fused-location listener interfaces itself, so every
 * view click, connection event and location fix lands on this one activity instance.
 */
public class SocialInitProfileActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    CardView menLayout, womenLayout;
    LinearLayout birthDayLayout, genderLayout;
    ImageView backButton;
    String dateofBirthValue;
    Button genderNextButton, birthdayNextButton;
    ImageView imageOne, imageTwo;
    /**
     * 1 means the gender page is showing and 2 means the birthday page; goBack reads it to decide
     * between leaving the activity and sliding back.
     */
    int page = 1;
    /**
     * Constructed while the activity's fields are initialised, before onCreate runs; every use
     * here comes later, from clicks and network callbacks.
     */
    AppSettings appSettings = new AppSettings(this);
    /**
     * Default used when the user never taps a gender card; tapping either card replaces it with
     * the matching string resource.
     */
    String genderValue = "male";
    String mobileNumberValue;
    /**
     * Kept as strings; null or empty means no location is known yet, which uploadData checks with
     * TextUtils.isEmpty.
     */
    String latitudeValue, longitudeValue;
    EditText dateRegister, monthRegister, yearRegister;
    private Uri uri;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private String TAG = SocialInitProfileActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_init_profile);
        // If the extra is missing this stays null, and JSONObject.put with a null value leaves the
        // key out of the registration payload.
        mobileNumberValue = getIntent().getStringExtra("mobileNumber");
        // Views must be looked up before listeners are attached and before setPageOne changes
        // their visibility.
        initViews();
        initListners();
        setPageOne("front");

        // The client has to exist before askLocationPermission, because settingsrequest passes it
        // to the settings check and onResume connects it.
        initlocation();
        askLocationPermission();

    }

    /**
     * On API 23 and later, asks for coarse location under request code 1, and
     * onRequestPermissionsResult finishes the setup once it is granted. Older versions grant
     * permissions at install, so the settings check and the location request are set up directly.
     */
    private void askLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            settingsrequest();
            initlocationRequest();
        }
    }

    private void initlocation() {
        checkCallingOrSelfPermission("");


        // Only builds the client with this activity as both listeners; connecting happens in
        // onResume, so the log below reports false right after building.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(SocialInitProfileActivity.this)
                .addOnConnectionFailedListener(SocialInitProfileActivity.this)
                .addApi(LocationServices.API).build();
        Log.e("IS_CONNECTED", "" + mGoogleApiClient.isConnected());
    }

    private void initlocationRequest() {
        // High-accuracy updates every second; onConnected uses this request only when the fused
        // client has no last location.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1 * 1000) // 1 second, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds
    }

    /**
     * Builds a separate 30-second/5-second request that serves only to describe the app's needs to
     * the settings check. setAlwaysShow(true) asks for the enable-location dialog to be shown
     * whenever the settings fall short.
     */
    public void settingsrequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    // The system dialog returns under request code 5; its outcome is not read
                    // here, and location is picked up once onResume reconnects and onConnected
                    // runs.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(SocialInitProfileActivity.this, 5);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }

    /**
     * Shows the entering view and slides it in from the right while the leaving view slides out to
     * the left; both branches load the same animations, so the direction argument does not change
     * the result.
     */
    public void setEnterExitViewAnimation(final View exit_view, final View enter_view, String direction) {

        if (direction.equalsIgnoreCase("front")) {
            enter_view.setVisibility(View.VISIBLE);
            Animation slide_from_right = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
            Animation slide_from_left = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
            enter_view.startAnimation(slide_from_right);
            exit_view.startAnimation(slide_from_left);
        } else {
            enter_view.setVisibility(View.VISIBLE);
            Animation slide_from_right = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
            Animation slide_from_left = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
            enter_view.startAnimation(slide_from_right);
            exit_view.startAnimation(slide_from_left);

        }

    }

    /**
     * All five clickable views share onClick, which tells them apart by comparing view identity.
     */
    private void initListners() {
        genderNextButton.setOnClickListener(this);
        birthdayNextButton.setOnClickListener(this);
        menLayout.setOnClickListener(this);
        womenLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Hides both pages, then dims the second step indicator. On "front" (the first display) it
     * shows the gender page and slides it in from the right. On "back" setExitViewAnimation makes
     * the gender page visible and slides it in from the left.
     */
    private void setPageOne(String direction) {
        page = 1;
        birthDayLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        imageOne.setAlpha(1.0f);
        imageTwo.setAlpha(0.5f);
        if (direction.equalsIgnoreCase("front")) {
            genderLayout.setVisibility(View.VISIBLE);
            setEnterExitViewAnimation(birthDayLayout, genderLayout, direction);
        } else {
            setExitViewAnimation(birthDayLayout, genderLayout, direction);
        }
    }

    /**
     * Only reached going forward from the gender page, so it always uses the forward slide and
     * brightens the second step indicator.
     */
    private void setPageTwo() {
        page = 2;
        birthDayLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        imageOne.setAlpha(0.5f);
        imageTwo.setAlpha(1.0f);
        birthDayLayout.setVisibility(View.VISIBLE);
        setEnterExitViewAnimation(genderLayout, birthDayLayout, "front");

    }

    /**
     * Reverse of the forward slide: the entering view comes in from the left and the leaving view
     * exits to the right.
     */
    private void setExitViewAnimation(final View exit_view, final View enter_view, String direction) {

        enter_view.setVisibility(View.VISIBLE);
        Animation slide_from_right = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        Animation slide_from_left = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
        enter_view.startAnimation(slide_from_left);
        exit_view.startAnimation(slide_from_right);

    }

    private void initViews() {
        imageOne = (ImageView) findViewById(R.id.imageOne);
        imageTwo = (ImageView) findViewById(R.id.imageTwo);
        birthDayLayout = (LinearLayout) findViewById(R.id.birthDayLayout);
        genderLayout = (LinearLayout) findViewById(R.id.genderLayout);
        genderNextButton = (Button) findViewById(R.id.genderNextButton);
        birthdayNextButton = (Button) findViewById(R.id.birthdayNextButton);
        womenLayout = (CardView) findViewById(R.id.womenLayout);
        menLayout = (CardView) findViewById(R.id.menLayout);
        backButton = (ImageView) findViewById(R.id.backButton);

        dateRegister = (EditText) findViewById(R.id.dateRegister);
        monthRegister = (EditText) findViewById(R.id.monthRegister);
        yearRegister = (EditText) findViewById(R.id.yearRegister);

        // Each watcher is given its own field so afterTextChanged can tell, by view id, which box
        // changed and where focus should jump.
        dateRegister.addTextChangedListener(new GenericTextWatcher(dateRegister));
        monthRegister.addTextChangedListener(new GenericTextWatcher(monthRegister));
        yearRegister.addTextChangedListener(new GenericTextWatcher(yearRegister));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Retry path used by uploadData when no coordinates are known yet. A rebuilt client is not
     * connected by this method, and mLocationRequest is refreshed so a later onConnected has a
     * request to use. The immediate answer comes from LocationManager.
     */
    public void getMyLocation() {

        // A connected client is kept, so onPause still removes its updates and disconnects it.
        if (!mGoogleApiClient.isConnected()) {
            initlocation();
        }
        initlocationRequest();


        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // getProviders(true) returns only enabled providers; the first one with a non-null last
        // known fix wins, and an empty list leaves the coordinates unchanged.
        List<String> providers = locationManager.getProviders(true);
        Location l = null;

        for (int i = 0; i < providers.size(); i++) {
            l = locationManager.getLastKnownLocation(providers.get(i));
            if (l != null) break;
        }


        if (l != null) {
            latitudeValue = String.valueOf(l.getLatitude());
            longitudeValue = String.valueOf(l.getLongitude());
            // uploadData does not retry on its own, so the user is asked to tap the button again
            // now that coordinates exist.
            Toast.makeText(SocialInitProfileActivity.this, "Please click to continue!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Expects dateofBirthValue to have been set by onClick. The payload starts from the JSON
     * stored by getFbDetails and adds the form values, location, an empty password, the access
     * token and the lower-cased default country. Only the success callback is handled. It fires
     * updateToken and getProfileData back to back without waiting, and the profile fetch is the
     * call that moves on to MainActivity.
     */
    private void uploadData() throws JSONException {
        if (!TextUtils.isEmpty(latitudeValue) && !TextUtils.isEmpty(longitudeValue)) {
            JSONObject jsonObject = new JSONObject(appSettings.getFbDetails());
            jsonObject.put("dob", dateofBirthValue);
            jsonObject.put("gender", genderValue);
            jsonObject.put("mobileNumber", mobileNumberValue);
            jsonObject.put("locLattitude", latitudeValue);
            jsonObject.put("locLongitude", longitudeValue);
            jsonObject.put("password", "");
            jsonObject.put("accessToken", appSettings.getAccessToken());
            jsonObject.put("country", appSettings.getDefaultCountry().toLowerCase());
            ApiCall.PostMethod(this, UrlHelper.PROFILE_REGISTER_NEW, jsonObject, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        updateToken();
                        getProfileData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // No post is made on this path; the user must tap again after location arrives.
            Toast.makeText(this, "Fetching Location, please try again!", Toast.LENGTH_SHORT).show();


            // Example: on API 23+ with permission granted but device location switched off, the
            // dialog is shown instead of reading a fix; with location on, getMyLocation reads the
            // last known fix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (Utils.isLocationEnabled(this)) {
                        getMyLocation();
                    } else {
                        showLocationDialog();
                    }


                } else {

                        showLocationDialog();

                }

            } else {
                if (Utils.isLocationEnabled(this)) {
                    getMyLocation();
                } else {
                    showLocationDialog();
                }
            }

        }


    }

    /**
     * Not cancelable, so the user must choose. Ok re-runs the permission request, and Cancel
     * finishes the activity, abandoning registration.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SocialInitProfileActivity.this, R.style.AlertDialogTheme);
        builder.setTitle("Location unavailable");
        builder.setMessage("Location permission is required to complete registration. Please enable device location to proceed");
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                askLocationPermission();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        if (v == genderNextButton) {
            setPageTwo();
        } else if (v == birthdayNextButton) {
            if (isValidDataOfBith()) {


                // Validation accepts only a 4-digit year and 2-digit month and day, so the stored
                // value is always zero-padded, for example year 1990, month 05 and day 07 give
                // "1990-05-07".
                dateofBirthValue = yearRegister.getText().toString().trim() + "-" + monthRegister.getText().toString().trim() + "-" + dateRegister.getText().toString().trim();

                try {
                    uploadData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } else if (v == womenLayout) {
            setWomenSelected();
        } else if (v == menLayout) {
            setMenSelected();
        } else if (v == backButton) {
            goBack();

        }

    }

    /**
     * Checks run in a fixed order. All three fields must be filled, the year must be 4 digits
     * within 1971 to 2017, and the age must be at least 18. The month must then be 2 digits from 1
     * to 12 and the day 2 digits from 00 to 31, with "00" and February 30 or 31 rejected. Each
     * failure shows a toast and returns false.
     */
    private boolean isValidDataOfBith() {
        String yearOfBirth = yearRegister.getText().toString().trim();
        String monthOfBirth = monthRegister.getText().toString().trim();
        String dayOfBirth = dateRegister.getText().toString().trim();
        if (!yearOfBirth.isEmpty() && !monthOfBirth.isEmpty() && !dayOfBirth.isEmpty()) {
            int year = Integer.parseInt(yearOfBirth);
            int month = Integer.parseInt(monthOfBirth);
            int date = Integer.parseInt(dayOfBirth);// Day
            // Example: "1990" passes here, while "90" fails the length test and "1965" fails the
            // range, both giving the year message.
            if (yearOfBirth.length() == 4 && year >= 1971 && year <= 2017) {

                // The age test comes before the month and day checks, so a too-young date shows
                // the minimum-age message even when its month or day would also fail.
                int age = getAge(year, month, date);
                if (age < 18) {
                    Utils.toast(this, getResources().getString(R.string.minimum_age));
                    return false;
                }
                if (monthOfBirth.length() == 2 && month > 0 && month <= 12) {
                    // The range allows 0, so a day of "00" gets through here and is rejected
                    // explicitly just below.
                    if (dayOfBirth.length() == 2 && date >= 0 && date <= 31) {
                        if (dayOfBirth.equals("00")) {
                            Utils.toast(this, getResources().getString(R.string.please_enter_valid_date));
                            return false;
                        } else if (monthOfBirth.equals("00")) {
                            Utils.toast(this, getResources().getString(R.string.please_enter_valid_date));
                            return false;
                        } else if (monthOfBirth.equals("02")) {
                            if (dayOfBirth.equals("30") || dayOfBirth.equals("31")) {
                                Utils.toast(this, getResources().getString(R.string.please_enter_valid_month));
                                return false;
                            }
                            return true;
                        } else {
                            return true;
                        }
                    } else {
                        Utils.toast(this, getResources().getString(R.string.please_enter_valid_date));
                        return false;
                    }
                } else {
                    Utils.toast(this, getResources().getString(R.string.please_enter_valid_month));
                    return false;
                }

            } else {
                Utils.toast(this, getResources().getString(R.string.please_enter_valid_year));
                return false;
            }

        } else {
            // When several fields are empty, the day is reported first, then the month, then the
            // year.
            if (dayOfBirth.isEmpty()) {
                Utils.toast(this, getResources().getString(R.string.please_enter_valid_date));
                return false;
            } else if (monthOfBirth.isEmpty()) {
                Utils.toast(this, getResources().getString(R.string.please_enter_valid_month));
                return false;
            } else if (yearOfBirth.isEmpty()) {
                Utils.toast(this, getResources().getString(R.string.please_enter_valid_year));
                return false;
            }


        }
        return false;
    }

    /**
     * Subtracts birth year from current year, then takes one off if this year's day-of-year has
     * not yet reached the birthday's. For example, a birthday on day 150 of its year with today on
     * day 100 gives the year difference minus one.
     */
    private int getAge(int year, int month, int date) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based
        dob.set(year, month - 1, date);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // On the gender page, back leaves for PhoneNumberActivity; on the birthday page it returns
        // to the gender page with the reverse slide.
        if (page == 1) {
            movePhoneNumberActivity();
        } else if (page == 2) {
            setPageOne("back");
        }
    }

    private void movePhoneNumberActivity() {
        // setFlags overwrites what addFlags set, so the intent ends with only NEW_TASK and
        // CLEAR_TASK, which clears the current task and starts the target as its root.
        Intent intent = new Intent(SocialInitProfileActivity.this, PhoneNumberActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Sends the access token, the device token from getFireBaseToken and the OS name; the response
     * body is not used.
     */
    private void updateToken() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("accessToken", appSettings.getAccessToken());
        object.put("deviceToken", appSettings.getFireBaseToken());
        object.put("os", "android");
        ApiCall.PostMethodHeaders(SocialInitProfileActivity.this, UrlHelper.DEVICE_TOKEN, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {


            }
        });
    }

    /**
     * Reads the first entry of "results", marks the user as logged in and copies the profile
     * fields into AppSettings before opening MainActivity.
     */
    private void getProfileData() throws JSONException {
        JSONObject loginObject = new JSONObject();
        loginObject.put("accessToken", appSettings.getAccessToken());
        ApiCall.PostMethodHeaders(this, UrlHelper.VIEW_PROFILE, loginObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                JSONObject jsonObject = response.optJSONArray("results").optJSONObject(0);
                appSettings.setIsLogged("true");

                appSettings.setUserId(jsonObject.optString("id"));
                // A missing or empty "images" array makes this chain throw, and the catch stores
                // an empty image URL instead.
                try {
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
                appSettings.setShowDistance(jsonObject.optString("makeDistanceInvisible"));

                // A status of "connect" stores the Insta* name, token and id. Any other value
                // clears the name, sets the count to "0" and stores an empty photo array.
                if (jsonObject.optString("InstaStatus").equalsIgnoreCase("connect")) {
                    appSettings.setIsInstagramConnected("true");
                    appSettings.setInstagramName(jsonObject.optString("InstaName"));
                    appSettings.setInstagramToken(jsonObject.optString("InstaToken"));
                    appSettings.setInstagramId(jsonObject.optString("InstaSenderID"));

                } else {
                    appSettings.setInstagramName("");
                    appSettings.setTotalCount("0");
                    appSettings.setIsInstagramConnected("false");
                    JSONArray jsonArray = new JSONArray();
                    appSettings.setInstaGramPhotos(jsonArray);
                }
                moveMainActivity();
            }
        });
    }

    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) return contentUri.getPath();
        else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Request code 1 comes from askLocationPermission, and a grant builds the update request and
     * then runs the settings check. On denial nothing happens here; the next uploadData attempt
     * shows the location dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", "" + requestCode);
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
        }
    }

    private void setMenSelected() {
        // The gender value comes from the string resource and replaces the "male" default; the
        // alpha change marks which card is selected.
        genderValue = getString(R.string.male_text);
        womenLayout.setAlpha(0.5f);
        menLayout.setAlpha(1.0f);
    }

    private void setWomenSelected() {
        genderValue = getString(R.string.female_text);
        menLayout.setAlpha(0.5f);
        womenLayout.setAlpha(1.0f);
    }

    private void moveMainActivity() {
        // Uses the same flag pattern as movePhoneNumberActivity, so the registration screens are
        // cleared from the task and back cannot return to them.
        Intent intent = new Intent(SocialInitProfileActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each one-second update overwrites both coordinates, and updates keep arriving until
        // onPause removes them.
        latitudeValue = location.getLatitude() + "";
        longitudeValue = location.getLongitude() + "";
        Utils.log(TAG, "mylat:" + latitudeValue + "," + "mylong:" + longitudeValue);

    }

    /**
     * Does nothing without fine or coarse permission. Otherwise it takes the client's last
     * location. If there is none, it subscribes this activity for updates with mLocationRequest,
     * and any exception from that call is dropped, leaving the coordinates empty until another
     * path fills them.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(SocialInitProfileActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SocialInitProfileActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        } else {
            // Get Last Known location. Or if not available request for location updates.
            Location mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


            if (mylocation == null) {


                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

                } catch (Exception ex) {
                }


            } else {

                latitudeValue = mylocation.getLatitude() + "";
                longitudeValue = mylocation.getLongitude() + "";
                Utils.log(TAG, "mylat:" + latitudeValue + "," + "mylong:" + longitudeValue);

            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updates are removed before disconnecting, and only for a connected client, so
        // onConnected can register them again cleanly on the next resume.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Moves focus through the date fields as they fill: two day characters jump to the month
     * field, two month characters to the year field, and four year characters hide the keyboard.
     * It acts only at those exact lengths, so deleting text never moves focus back.
     */
    public class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {

            String text = editable.toString();

            switch (view.getId()) {

                case R.id.dateRegister:
                    if (text.length() == 2) {
                        monthRegister.requestFocus();
                    }


                    break;

                case R.id.monthRegister:
                    if (text.length() == 2) {
                        yearRegister.requestFocus();
                    }
                    break;
                case R.id.yearRegister:
                    if (text.length() == 4) {
                        Utils.hideKeyboard(SocialInitProfileActivity.this);
                    }
                    break;
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
