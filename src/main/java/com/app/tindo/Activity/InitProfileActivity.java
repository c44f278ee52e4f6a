/*
 * Runs a six-step sign-up form (email, password, name, birth date, gender, photo) on one screen,
 * sliding layouts in and out as the user moves forward with each Next button or back with the back
 * button. Each step checks its input before advancing and keeps it in a field of the activity, and
 * the page field records the current step so goBack can return to the previous one. Alongside
 * this, a Google API client connects in onResume and disconnects in onPause, filling the latitude
 * and longitude fields from the fused location provider. Done sends the cropped photo through
 * Utils.getCompressedFile and uploads it on a background task. It then posts the collected profile
 * with the image URL and coordinates, registers the device token, caches the returned profile in
 * AppSettings and opens the main screen. If coordinates are still missing at that point,
 * registration stops and the user has to press Done again once a location has been read.
 */
package com.app.tindo.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.pyramidions.tindo.R;
import com.soundcloud.android.crop.Crop;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitProfileActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Requires at least one digit, at least one letter, no whitespace anywhere and eight or more
     * characters. For example "abc12345" matches, while "abcdefgh" fails for lack of a digit and
     * "abc 1234" fails on the space.
     */
    private static final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=\\S+$).{8,}$";
    /**
     * Filesystem path of the last cropped image, resolved in handleCrop.
     */
    private String filePath;
    /**
     * Built in initlocation and connected only in onResume; its onConnected callback supplies the
     * first location, and onPause disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    // Uri to store the image uri
    private Uri uri;
    /**
     * Trimmed password accepted on step two; it is sent as stored in the registration request.
     */
    String password;
    /**
     * Current step, 1 to 6. Every setPage method writes it, and goBack reads it to choose the
     * previous step.
     */
    int page = 1;
    /**
     * Step indicators: the one for the current page is drawn at full opacity and the rest at half.
     */
    ImageView imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix;
    /**
     * One layout per step, with only the current one left visible; addPhoto is the placeholder
     * hidden once an image result arrives.
     */
    LinearLayout emailLayout, passwordLayout, nameLayout, birthDayLayout, genderLayout, photoLayout, addPhoto;
    /**
     * High-accuracy request with a 1 s interval, built by initlocationRequest; onConnected reads
     * it when it has no last location and asks for updates.
     */
    private LocationRequest mLocationRequest;
    /**
     * Values gathered along the steps. The coordinates come from location callbacks and
     * finalImageUrl from the upload response, and registerUserDetails sends them all together.
     */
    String emailValue, mobileNumberValue, userNameValue, latitudeValue, dateofBirthValue, longitudeValue, finalImageUrl;
    Button emailNextButton, passwordNextButton, nameNextButton, genderNextButton, birthdayNextButton, doneButton;
    CardView menLayout, womenLayout;
    RelativeLayout chooseImage;
    /**
     * Below API 23, the camera output file path, also stored in AppSettings so the capture result
     * can find it.
     */
    private String path = "";
    RoundedImageView profileImage;
    /**
     * Cropped image chosen on step six; Done uploads only when it is non-null.
     */
    private File displayPicture;
    ImageView backButton;
    /**
     * Created with this activity as its context during construction, before onCreate runs.
     */
    AppSettings appSettings = new AppSettings(this);
    private String displayPicUrl;
    private String TAG = InitProfileActivity.class.getSimpleName();
    /**
     * Defaults to "male" until a gender card is tapped; the card handlers then store the male or
     * female string resource instead.
     */
    String genderValue = "male";
    /**
     * The date, month and year fields advance focus through GenericTextWatcher as each one fills.
     */
    EditText registerEmail, edPassword, dateRegister, monthRegister, yearRegister, userNameRegister;

    /**
     * The order of steps matters: views are bound before listeners and setPageOne use them, and
     * the client exists before permission results or onResume touch it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_profile);
        initViews();
        initListners();
        // Shows the email step without animation, because only a "back" argument animates page
        // one.
        setPageOne("front");
        initlocation();
        // On API 23 and up this ends in onRequestPermissionsResult with code 1; below that it goes
        // straight to the settings check.
        askLocationPermission();
    }

    /**
     * Builds a new, unconnected client with this activity as both the connection and the failure
     * listener; it connects only when onResume calls connect.
     */
    private void initlocation() {
        checkCallingOrSelfPermission("");
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(InitProfileActivity.this)
                .addOnConnectionFailedListener(InitProfileActivity.this).addApi(LocationServices.API).build();
    }

    /**
     * Sets the field request that onConnected passes to requestLocationUpdates when no last
     * location exists.
     */
    private void initlocationRequest() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(1000);
    }

    /**
     * Asks Play services whether device settings satisfy a high-accuracy request with a 30 s
     * interval and a 5 s fastest interval. This is a local request, separate from the
     * mLocationRequest field. setAlwaysShow(true) asks for the resolution dialog to be shown
     * without a never option. When settings fall short but can be fixed, the system prompt is
     * started with request code 5; SUCCESS needs no action here.
     */
    public void settingsrequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Opens the system prompt to turn on location; a SendIntentException
                            // is ignored, leaving settings as they were.
                            status.startResolutionForResult(InitProfileActivity.this, 5);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * Makes visibleView visible, slides it in from the right and slides goneView out to the left;
     * this is the forward transition that every setPage method uses with "front".
     */
    public void setEnterExitViewAnimation(View goneView, View visibleView, String first) {
        if (first.equalsIgnoreCase("front")) {
            visibleView.setVisibility(View.VISIBLE);
            Animation fromleft = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
            Animation outtoleft = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
            visibleView.startAnimation(fromleft);
            goneView.startAnimation(outtoleft);
        } else {
            visibleView.setVisibility(View.VISIBLE);
            Animation fromleft = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
            Animation outtoleft = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
            visibleView.startAnimation(fromleft);
            goneView.startAnimation(outtoleft);
        }
    }

    /**
     * Every click goes to onClick, which tells the views apart by comparing references.
     */
    private void initListners() {
        emailNextButton.setOnClickListener(this);
        registerEmail.setOnClickListener(this);
        passwordNextButton.setOnClickListener(this);
        nameNextButton.setOnClickListener(this);
        genderNextButton.setOnClickListener(this);
        birthdayNextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        menLayout.setOnClickListener(this);
        womenLayout.setOnClickListener(this);
        chooseImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Photo step, reached from the gender step's Next button. With "front" it slides the photo
     * layout in as the gender layout leaves.
     */
    private void setPageSix(String first) {
        page = 6;
        emailLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
        birthDayLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        imageOne.setAlpha(0.5f);
        imageTwo.setAlpha(0.5f);
        imageThree.setAlpha(0.5f);
        imageFour.setAlpha(0.5f);
        imageFive.setAlpha(0.5f);
        imageSix.setAlpha(1.0f);
        if (first.equalsIgnoreCase("front")) {
            photoLayout.setVisibility(View.VISIBLE);
            setEnterExitViewAnimation(genderLayout, photoLayout, first);
        } else {
            setExitViewAnimation(genderLayout, photoLayout, first);
        }
    }

    /**
     * Gender step, reached forward from the birth-date step and backward from the photo step. The
     * keyboard is closed first, because yearRegister, the last birth-date field, may still hold
     * focus.
     */
    private void setPageFive(String first) {
        Utils.hideKeyboard(InitProfileActivity.this, yearRegister);
        page = 5;
        emailLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
        birthDayLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        imageOne.setAlpha(0.5f);
        imageTwo.setAlpha(0.5f);
        imageThree.setAlpha(0.5f);
        imageFour.setAlpha(0.5f);
        imageFive.setAlpha(1.0f);
        imageSix.setAlpha(0.5f);
        if (first.equalsIgnoreCase("front")) {
            genderLayout.setVisibility(View.VISIBLE);
            setEnterExitViewAnimation(birthDayLayout, genderLayout, first);
        } else {
            setExitViewAnimation(photoLayout, genderLayout, first);
        }
    }

    /**
     * Birth-date step. Forward entry focuses the day field, and GenericTextWatcher then carries
     * focus on to month and year.
     */
    private void setPageFour(String first) {
        page = 4;
        emailLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        imageOne.setAlpha(0.5f);
        imageTwo.setAlpha(0.5f);
        imageThree.setAlpha(0.5f);
        imageFour.setAlpha(1.0f);
        imageFive.setAlpha(0.5f);
        imageSix.setAlpha(0.5f);
        if (first.equalsIgnoreCase("front")) {
            birthDayLayout.setVisibility(View.VISIBLE);
            setEnterExitViewAnimation(nameLayout, birthDayLayout, first);
            dateRegister.requestFocus();
        } else {
            setExitViewAnimation(genderLayout, birthDayLayout, first);
        }
    }

    /**
     * Name step; forward entry puts focus in the name field, and going back from the birth-date
     * step slides it in from the left.
     */
    private void setPageThree(String first) {
        page = 3;
        emailLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        birthDayLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        imageOne.setAlpha(0.5f);
        imageTwo.setAlpha(0.5f);
        imageThree.setAlpha(1.0f);
        imageFour.setAlpha(0.5f);
        imageFive.setAlpha(0.5f);
        imageSix.setAlpha(0.5f);
        if (first.equalsIgnoreCase("front")) {
            nameLayout.setVisibility(View.VISIBLE);
            setEnterExitViewAnimation(passwordLayout, nameLayout, first);
            userNameRegister.requestFocus();
        } else {
            setExitViewAnimation(birthDayLayout, nameLayout, first);
        }
    }

    /**
     * Password step after email; going back from the name step slides it in from the left.
     */
    private void setPageTwo(String first) {
        page = 2;
        emailLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
        birthDayLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        imageOne.setAlpha(0.5f);
        imageTwo.setAlpha(1.0f);
        imageThree.setAlpha(0.5f);
        imageFour.setAlpha(0.5f);
        imageFive.setAlpha(0.5f);
        imageSix.setAlpha(0.5f);
        if (first.equalsIgnoreCase("front")) {
            passwordLayout.setVisibility(View.VISIBLE);
            setEnterExitViewAnimation(emailLayout, passwordLayout, first);
        } else {
            setExitViewAnimation(nameLayout, passwordLayout, first);
        }
    }

    /**
     * Email step. With "back" it slides in from the left as the password layout leaves; any other
     * argument, as in onCreate, only shows it.
     */
    private void setPageOne(String first) {
        page = 1;
        passwordLayout.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
        birthDayLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        imageOne.setAlpha(1.0f);
        imageTwo.setAlpha(0.5f);
        imageThree.setAlpha(0.5f);
        imageFour.setAlpha(0.5f);
        imageFive.setAlpha(0.5f);
        imageSix.setAlpha(0.5f);
        if (first.equalsIgnoreCase("back")) {
            setExitViewAnimation(passwordLayout, emailLayout, first);
        } else {
            emailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Backward transition: visibleView is shown and enters from the left while outView leaves to
     * the right.
     */
    private void setExitViewAnimation(View outView, View visibleView, String first) {
        visibleView.setVisibility(View.VISIBLE);
        Animation outtoright = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        Animation fromleft = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
        visibleView.startAnimation(fromleft);
        outView.startAnimation(outtoright);
    }

    /**
     * Binds every view from activity_init_profile. It also reads the mobile number the launching
     * intent passed under "mobile_number", which is later sent with the registration.
     */
    private void initViews() {
        imageOne = findViewById(R.id.imageOne);
        imageTwo = findViewById(R.id.imageTwo);
        imageThree = findViewById(R.id.imageThree);
        imageFour = findViewById(R.id.imageFour);
        imageFive = findViewById(R.id.imageFive);
        imageSix = findViewById(R.id.imageSix);
        emailLayout = findViewById(R.id.emailLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        nameLayout = findViewById(R.id.nameLayout);
        birthDayLayout = findViewById(R.id.birthDayLayout);
        genderLayout = findViewById(R.id.genderLayout);
        photoLayout = findViewById(R.id.photoLayout);
        emailNextButton = findViewById(R.id.emailNextButton);
        passwordNextButton = findViewById(R.id.passwordNextButton);
        nameNextButton = findViewById(R.id.nameNextButton);
        genderNextButton = findViewById(R.id.genderNextButton);
        birthdayNextButton = findViewById(R.id.birthdayNextButton);
        doneButton = findViewById(R.id.doneButton);
        womenLayout = findViewById(R.id.womenLayout);
        menLayout = findViewById(R.id.menLayout);
        chooseImage = findViewById(R.id.chooseImage);
        addPhoto = findViewById(R.id.addPhoto);
        profileImage = findViewById(R.id.profileImage);
        backButton = findViewById(R.id.backButton);
        edPassword = findViewById(R.id.ed_password);
        registerEmail = findViewById(R.id.registerEmail);
        userNameRegister = findViewById(R.id.userNameRegister);
        dateRegister = findViewById(R.id.dateRegister);
        monthRegister = findViewById(R.id.monthRegister);
        yearRegister = findViewById(R.id.yearRegister);
        // Each birth-date field gets its own watcher so the watcher can tell which field changed
        // and where focus goes next.
        dateRegister.addTextChangedListener(new GenericTextWatcher(dateRegister));
        monthRegister.addTextChangedListener(new GenericTextWatcher(monthRegister));
        yearRegister.addTextChangedListener(new GenericTextWatcher(yearRegister));
        mobileNumberValue = getIntent().getStringExtra("mobile_number");
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Single dispatcher for all registered views. Each Next button validates its own step before
     * calling the next setPage, so a step is left forward only once its input passes.
     */
    @Override
    public void onClick(View v) {
        if (v == emailNextButton) {
            // Trimmed so that surrounding spaces neither count as content nor fail the email
            // check.
            emailValue = registerEmail.getText().toString().trim();
            if (emailValue.length() == 0) {
                Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_email_value));
            } else if (Utils.isValidEmail(emailValue)) {
                setPageTwo("front");
            } else {
                Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_email));
            }
        } else if (v == passwordNextButton) {
            password = edPassword.getText().toString().trim();

            // Empty input gets its own message; anything non-empty must match PASSWORD_PATTERN.
            if (!TextUtils.isEmpty(password)) {
                if (isPasswordValid(password)) {
                    setPageThree("front");
                } else {
                    Toast.makeText(this, "Please enter valid password!", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, "Password can't be empty", Toast.LENGTH_SHORT).show();
        } else if (v == registerEmail) {
            registerEmail.requestFocus();
            // Switches the field to an email keyboard when it is tapped.
            registerEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (v == nameNextButton) {
            userNameValue = userNameRegister.getText().toString().trim();
            if (userNameValue.length() == 0) {
                Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_first_name));
            } else {
                setPageFour("front");
            }
        } else if (v == genderNextButton) {
            // Gender needs no check, because genderValue already holds a default.
            setPageSix("front");
        } else if (v == birthdayNextButton) {
            // isValidDataOfBith shows its own toast on failure, so nothing more happens here in
            // that case.
            if (isValidDataOfBith()) {
                // Stored in year-month-day order from the fields as typed, with the two-digit
                // month and day enforced by the check above.
                dateofBirthValue = yearRegister.getText().toString().trim() + "-" + monthRegister.getText().toString().trim() + "-" + dateRegister.getText().toString().trim();
                setPageFive("front");
            }
        } else if (v == doneButton) {
            // A progress indicator is shown first, and every branch that does not start the upload
            // dismisses it.
            Utils.show(InitProfileActivity.this);
            // Only API 23 and up needs the runtime coarse-location check; older versions go
            // straight to the GPS and photo checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (doesUserHavePermission()) {
                    // Needs the GPS provider specifically. If it is off, the settings prompt is
                    // shown and the location request is prepared, and the user then has to press
                    // Done again.
                    if (checkGpsisEnabled()) {
                        if (displayPicture != null) {
                            // UploadImage shows the indicator again in onPreExecute and dismisses
                            // it in onPostExecute.
                            Utils.show(InitProfileActivity.this);
                            uploadImage();
                        } else {
                            Utils.dismiss(this);
                            Utils.toast(InitProfileActivity.this, getResources().getString(R.string.kindly_upload_a_prof));
                        }
                    } else {
                        Utils.dismiss(this);
                        settingsrequest();
                        initlocationRequest();
                    }
                } else {
                    Utils.dismiss(this);
                    // ask permissions here using below code
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            } else {
                if (checkGpsisEnabled()) {
                    if (displayPicture != null) {
                        Utils.show(InitProfileActivity.this);
                        uploadImage();
                    } else {
                        Utils.dismiss(this);
                        Utils.toast(InitProfileActivity.this, getResources().getString(R.string.kindly_upload_a_prof));
                    }
                } else {
                    Utils.dismiss(this);
                    settingsrequest();
                    initlocationRequest();
                }
            }
        } else if (v == womenLayout) {
            setWomenSelected();
        } else if (v == menLayout) {
            setMenSelected();
        } else if (v == chooseImage) {
            showPictureDialog();
        } else if (v == backButton) {
            goBack();
        }
    }

    /**
     * Compiles PASSWORD_PATTERN on every call and requires the whole string to match, not just a
     * part of it.
     */
    public boolean isPasswordValid(final String password) {
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Checks only coarse location, the same permission requested with code 1.
     */
    private boolean doesUserHavePermission() {

        int result = checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Looks at the GPS provider alone, so having only network location on counts as disabled.
     */
    public boolean checkGpsisEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the three fields in a fixed order and stops at the first problem with a toast. The
     * year must be four characters within 1971 to 2017, the age from getAge must be at least 18,
     * the month must be two characters from 01 to 12, and the day two characters from 01 to 31. In
     * February, 30 and 31 are rejected.
     */
    private boolean isValidDataOfBith() {
        String yearText = yearRegister.getText().toString().trim();
        String monthText = monthRegister.getText().toString().trim();
        String dateText = dateRegister.getText().toString().trim();
        if (!yearText.isEmpty() && !monthText.isEmpty() && !dateText.isEmpty()) {
            int year = Integer.parseInt(yearText);
            int month = Integer.parseInt(monthText);
            int date = Integer.parseInt(dateText);

            // For example "1999" passes here, "99" fails on length and "1970" fails on range.
            if (yearText.length() == 4 && (year >= 1971 && year <= 2017)) {
                int years = getAge(year, month, date);

                // Age is checked before month and day are validated, so an under-age entry is
                // reported first even when its month or day is out of range.
                if (years < 18) {
                    Utils.toast(InitProfileActivity.this, getResources().getString(R.string.minimum_age));
                    return false;
                } else {
                    if ((monthText.length() == 2) && (month > 0 && month <= 12)) {
                        if ((dateText.length() == 2) && (date >= 0 && date <= 31)) {
                            // The range above admits 0, so "00" is rejected here separately.
                            if (dateText.equals("00")) {
                                Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_date));
                                return false;
                            } else if (monthText.equals("00")) {
                                Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_date));
                                return false;
                            } else {
                                // February rejects only 30 and 31; 29 is accepted in any year.
                                if (monthText.equals("02")) {
                                    if (dateText.equals("30") || dateText.equals("31")) {
                                        Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_month));
                                        return false;
                                    }
                                }
                            }
                        } else {
                            Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_date));
                            return false;
                        }
                    } else {
                        Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_month));
                        return false;
                    }
                }
            } else {
                Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_year));
                return false;
            }
        } else if (dateText.isEmpty()) {
            Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_date));
            return false;
        } else if (monthText.isEmpty()) {
            Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_month));
            return false;
        } else if (yearText.isEmpty()) {
            Utils.toast(InitProfileActivity.this, getResources().getString(R.string.please_enter_valid_year));
            return false;
        }
        return true;
    }

    /**
     * Counts whole years by subtracting calendar years, then takes one off when today's day of the
     * year comes before that of the birth date. For example, a year difference of 18 with today at
     * day 100 and the birth date at day 166 gives 17.
     */
    private int getAge(int yearOfBirth, int monthOfBirth, int dayOfBirth) {

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months are zero-based
        dob.set(yearOfBirth, monthOfBirth - 1, dayOfBirth);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        return age;
    }

    /**
     * Moves focus through the birth-date fields as each one fills. Two characters in the day field
     * move focus to month, two in month move it to year, and four in year close the keyboard. Only
     * afterTextChanged acts, and the watched view's id picks the case.
     */
    public class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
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
                        Utils.hideKeyboard(InitProfileActivity.this);
                    }
                    break;
            }
        }
    }

    /**
     * System Back follows the same step-by-step path as the on-screen back button instead of
     * closing the activity.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Steps 2 to 6 return to the previous step with a backward animation; on step 1 the phone
     * number screen is started.
     */
    private void goBack() {
        if (page == 1) {
            movePhoneNumberActivity();
        } else if (page == 2) {
            setPageOne("back");
        } else if (page == 3) {
            setPageTwo("back");
        } else if (page == 4) {
            setPageThree("back");
        } else if (page == 5) {
            setPageFour("back");
        } else if (page == 6) {
            setPageFive("back");
        }
    }

    private void movePhoneNumberActivity() {
        // This activity is not finished here, so it stays beneath the new screen.
        startActivity(new Intent(InitProfileActivity.this, PhoneNumberActivity.class));
    }

    /**
     * Item 0 is gallery and item 1 is camera. On API 23 and up the choice only requests
     * permissions, 101 for gallery and 100 for camera, and onRequestPermissionsResult opens the
     * picker once all of them are granted; older versions open it at once.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(getResources().getString(R.string.choose_your_option));
        String[] dialogItems = {getResources().getString(R.string.gallery), getResources().getString(R.string.camera)};

        pictureDialog.setItems(dialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                                } else {
                                    choosePhotoFromGallary();
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                                } else {
                                    takePhotoFromCamera();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * The picked image comes back to onActivityResult under code 100, which passes its URI to
     * beginCrop.
     */
    private void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 100);
    }

    // upload profile image
    public void uploadImage() {
        // A new task object is created on every call, since an AsyncTask instance can run only
        // once.
        new UploadImage().execute();
    }

    /**
     * Runs the upload off the main thread. The photo passes through Utils.getCompressedFile, is
     * sent with ApiCall.uploadImage, and the response's "URL" is stored in finalImageUrl.
     * onPostExecute registers only when finalImageUrl is set, and that field keeps its value for
     * later presses of Done.
     */
    public class UploadImage extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            Utils.show(InitProfileActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // displayPicture is replaced by the returned file, so a later upload starts from that
            // file.
            displayPicture = Utils.getCompressedFile(InitProfileActivity.this, displayPicture);
            ApiCall.uploadImage(displayPicture, InitProfileActivity.this, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d(TAG, "onSuccess: " + response);
                    finalImageUrl = response.optString("URL");
                }
            });
            Log.d(TAG, "doInBackground: " + finalImageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Utils.dismiss(InitProfileActivity.this);
            // A null URL means no URL was stored from an upload response, so the user is told the
            // image failed.
            if (finalImageUrl != null) {
                try {
                    registerUserDetails();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                Toast.makeText(InitProfileActivity.this, R.string.image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the first non-null last-known fix from the enabled providers, in the order
     * LocationManager lists them. Nothing is resubmitted here, so on success the user is asked to
     * press Done again.
     */
    public void getMyLocation() {
        // A connected client is kept, so onPause still removes its updates and disconnects it.
        if (!mGoogleApiClient.isConnected()) {
            // The rebuilt client stays unconnected until the next onResume calls connect.
            initlocation();
        }
        initlocationRequest();


        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getProviders(true) lists enabled providers only. If none is enabled, or none holds a
        // cached fix, the coordinates stay unchanged and no message appears.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (int i = 0; i < providers.size(); i++) {
            Location l = locationManager.getLastKnownLocation(providers.get(i));
            if (l != null) {
                bestLocation = l;
                break;
            }
        }
        if (bestLocation != null) {
            latitudeValue = String.valueOf(bestLocation.getLatitude());
            longitudeValue = String.valueOf(bestLocation.getLongitude());
            Toast.makeText(this, "Please click on 'Done' again!", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Non-cancelable prompt: Ok asks for location permission again, and Cancel closes the
     * activity, abandoning registration.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(InitProfileActivity.this, R.style.AlertDialogTheme);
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
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On API 23 and up this asks for coarse location with code 1, whose grant leads to the
     * settings check; older versions go to the settings check directly.
     */
    private void askLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            settingsrequest();
            initlocationRequest();
        }
    }

    /**
     * Posts the collected profile only when both coordinates are non-empty. On success it sends
     * the device token, then loads the profile, which ends on the main screen. Without coordinates
     * it tells the user, then either reads a last-known location or shows the location dialog,
     * depending on the permission and on Utils.isLocationEnabled.
     */
    public void registerUserDetails() throws JSONException {
        if (!TextUtils.isEmpty(latitudeValue) && !TextUtils.isEmpty(longitudeValue)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", emailValue);
            jsonObject.put("dob", dateofBirthValue);
            jsonObject.put("userName", userNameValue);
            jsonObject.put("gender", genderValue);
            jsonObject.put("imageURL", finalImageUrl);
            jsonObject.put("mobileNumber", mobileNumberValue);
            jsonObject.put("locLattitude", latitudeValue);
            jsonObject.put("locLongitude", longitudeValue);
            // The access token comes from AppSettings, and country is the stored default country
            // in lower case.
            jsonObject.put("accessToken", appSettings.getAccessToken());
            jsonObject.put("country", appSettings.getDefaultCountry().toLowerCase());
            jsonObject.put("password", password);

            ApiCall.PostMethod(this, UrlHelper.PROFILE_REGISTER_NEW, jsonObject, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d(TAG, "onSuccess: " + response);
                    try {
                        // Both requests are started one after the other; only the profile response
                        // leads on to the main screen.
                        updateToken();
                        getProfileData();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });
        } else {
            Toast.makeText(this, "Fetching Location, please try again!", Toast.LENGTH_SHORT).show();
            // Every path that lacks the permission or has location off ends in the dialog, whose
            // Ok button requests the permission again.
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
     * Sends the device token from getFireBaseToken, with the access token and the os value
     * "android", to the device-token endpoint; the response is not used.
     */
    private void updateToken() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());
        jsonObject.put("deviceToken", appSettings.getFireBaseToken());
        jsonObject.put("os", "android");

        ApiCall.PostMethodHeaders(this, UrlHelper.DEVICE_TOKEN, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }
        });
    }

    /**
     * Fetches the new user's profile, caches it in AppSettings with the user marked as logged in,
     * then opens the main screen. The first element of "results" is the profile. The first entry
     * of "images" supplies the stored image URL, and an empty string is stored if that lookup
     * throws.
     */
    private void getProfileData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());
        ApiCall.PostMethodHeaders(this, UrlHelper.VIEW_PROFILE, jsonObject, new VolleyCallback() {

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                JSONObject response = jsonObject.optJSONArray("results").optJSONObject(0);
                appSettings.setIsLogged("true");
                appSettings.setUserId(response.optString("id"));
                try {
                    JSONArray userImages = response.optJSONArray("images");
                    JSONObject userImagesObj = userImages.optJSONObject(0);
                    appSettings.setUserImageUrl(userImagesObj.optString("imageURL"));
                }catch (Exception e){
                    appSettings.setUserImageUrl("");
                    e.printStackTrace();
                }

                appSettings.setAboutUs(response.optString("aboutUser"));
                appSettings.setJobTitle(response.optString("jobTitle"));
                appSettings.setCompany(response.optString("company"));
                appSettings.setUserName(response.optString("userName"));
                appSettings.setCollege(response.optString("school"));
                appSettings.setImagesArray(response.optJSONArray("images"));
                appSettings.setGender(response.optString("gender"));
                appSettings.setAge(response.optString("age"));
                appSettings.setShowAge(response.optString("dontShowAge"));
                appSettings.setShowDistance(response.optString("makeDistanceInvisible"));
                // Instagram details are stored only when InstaStatus equals "connect", ignoring
                // case. Any other value clears the name, the count and the photo list and marks
                // Instagram unconnected.
                if (response.optString("InstaStatus").equalsIgnoreCase("connect")) {
                    appSettings.setIsInstagramConnected("true");
                    appSettings.setInstagramName(response.optString("InstaName"));
                    appSettings.setInstagramToken(response.optString("InstaToken"));
                    appSettings.setInstagramId(response.optString("InstaSenderID"));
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
     * Three request codes are handled: 100 from the gallery picker, 104 from the camera and
     * Crop.REQUEST_CROP from the crop screen. Both image sources lead to beginCrop, and only the
     * crop result sets displayPicture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    addPhoto.setVisibility(View.GONE);
                    if (data != null) {
                        // The gallery returns the picked image's URI in the result data; a result
                        // with no data only hides the placeholder.
                        uri = data.getData();
                        if (uri != null) {
                            beginCrop(uri);
                        } else {
                            Utils.toast(InitProfileActivity.this, getString(R.string.unable_to_select));

                        }
                    }
                }
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    addPhoto.setVisibility(View.GONE);
                    // On API 23 and up the camera wrote to the FileProvider URI that
                    // takePhotoFromCamera saved in the uri field; older versions use the file path
                    // saved in AppSettings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (uri != null) {
                            beginCrop(uri);
                        } else {
                            Utils.toast(InitProfileActivity.this, getString(R.string.unable_to_select));


                        }
                    } else {
                        Log.d(TAG, "onActivityResult: " + appSettings.getImageValue());
                        if (appSettings.getImageValue().trim().length() != 0) {
                            beginCrop(Uri.fromFile(new File(appSettings.getImageValue())));
                        } else {
                            Utils.toast(InitProfileActivity.this, getString(R.string.unable_to_select));

                        }
                    }
                }
                break;
            case Crop.REQUEST_CROP:
                // A crop result without data is ignored.
                if (data != null) {
                    handleCrop(resultCode, data);
                }
                break;
        }

    }

    /**
     * Sends the image to the crop screen with a square aspect. The output goes to a new file in
     * external storage named by the current time in milliseconds, so each crop gets its own file.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Calendar.getInstance().getTimeInMillis() + ".jpg"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * On success the cropped file becomes displayPicture and is shown in the preview. The crop
     * library's error result shows a toast.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Resolved to a path through Utils.getRealPathFromUriNew, because the upload takes a
            // File rather than a URI.
            filePath = Utils.getRealPathFromUriNew(this, Crop.getOutput(result));
            Log.e("image_path", "" + filePath);
            displayPicture =  new File(filePath);
            Glide.with(InitProfileActivity.this).load(Crop.getOutput(result)).into(profileImage);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Utils.toast(InitProfileActivity.this, getResources().getString(R.string.unable_to));
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column of the first row.
     * When the query returns no cursor, the URI's own path is returned instead.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Codes 101 and 100 come from the picture dialog, and code 1 from askLocationPermission and
     * the Done handler. Every permission in a request must be granted before the picker, the
     * camera or the location setup goes on.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", "" + requestCode);
        // grantResults is read by position, in the same order the permissions were requested in
        // showPictureDialog() and askLocationPermission(). A cancelled request gives none.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    choosePhotoFromGallary();
                } else {
                    Utils.toast(InitProfileActivity.this, getResources().getString(R.string.storage_permission_error));
                }
                break;
            case 100:
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera();
                } else {
                    Utils.toast(InitProfileActivity.this, getResources().getString(R.string.camera_permission_error));
                }
                return;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Prepares the request that onConnected reads, then checks the device location
                    // settings.
                    initlocationRequest();
                    settingsrequest();
                }
                return;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initlocationRequest();
                }
                return;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates folders named after the app under external storage, picks a numbered file name and
     * starts the camera with that file as output under code 104.
     */
    private void takePhotoFromCamera() {
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_name)).getAbsoluteFile(); //Creates app specific folder

        if (!root.exists()) {
            root.mkdir();
        }
        File imagesFolder = new File(root, getResources().getString(R.string.app_name) + "_Image").getAbsoluteFile();
        if (!imagesFolder.exists()) {
            imagesFolder.mkdir();
        }
        Random generator = new Random();
        // nextInt(9999000) gives 0 to 9998999, so after adding 1000 the suffix runs from 1000 to
        // 9999999; a draw of 0 names the file PROFILE_IMG_1000.jpg.
        int n = 9999000;
        n = generator.nextInt(n);
        n = 1000 + n;
        String imageFileName = "PROFILE_IMG_" + String.valueOf(n);
        File file = new File(imagesFolder, imageFileName + ".jpg"); //Create a new file, specifying the path, and the filename which we want to save the file as.

        // On API 23 and up the file is shared through a FileProvider content URI under the package
        // name plus ".provider", and onActivityResult reads it back from the uri field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Log.d(TAG, "onClick: " + uri.getPath());
            appSettings.setImagePath(uri.getPath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 104);
        } else {
            // Older versions pass a file URI directly and keep the path in AppSettings, where
            // onActivityResult reads it.
            uri = Uri.fromFile(file);
            path = file.getPath();       //Add image path
            appSettings.setImageValue(path);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 104);

        }

    }

    /**
     * Stores the male string resource and dims the other card to half opacity to show the choice.
     */
    private void setMenSelected() {
        genderValue = getString(R.string.male_text);
        womenLayout.setAlpha(0.5f);
        menLayout.setAlpha(1);
    }

    /**
     * Stores the female string resource and dims the men card to half opacity.
     */
    private void setWomenSelected() {
        genderValue = getString(R.string.female_text);
        menLayout.setAlpha(0.5f);
        womenLayout.setAlpha(1);
    }

    /**
     * setFlags replaces the flag added on the line before, so MainActivity starts with NEW_TASK
     * and CLEAR_TASK, which removes this activity and everything beneath it in the task.
     */
    private void moveMainActivity() {
        Intent intent = new Intent(InitProfileActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Update callback registered by onConnected when no last location exists. Each fix overwrites
     * both coordinates as strings, and registerUserDetails needs them non-empty.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitudeValue = location.getLatitude() + "";
        longitudeValue = location.getLongitude() + "";

        Utils.log(TAG, "mylat:" + latitudeValue + "," + "mylong:" + longitudeValue);
    }

    /**
     * Returns at once unless fine or coarse location is granted. It uses the last fused location
     * when there is one; otherwise it subscribes this activity for updates with mLocationRequest
     * and ignores any exception.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location mCurrentlocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentlocation == null) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } catch (Exception e) {

            }
        } else {
            latitudeValue = mCurrentlocation.getLatitude() + "";
            longitudeValue = mCurrentlocation.getLongitude() + "";

            Utils.log(TAG, "mylat:" + latitudeValue + "," + "mylong:" + longitudeValue);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Connects each time the activity resumes, so onConnected runs again and refreshes the
     * coordinates.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();
    }

    /**
     * Removes updates and disconnects only when the client is connected, pairing with the connect
     * call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }
}
