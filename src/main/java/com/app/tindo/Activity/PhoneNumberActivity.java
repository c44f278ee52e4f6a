/*
 * Collects a country and phone number, then runs a sign-in flow against the server. The Next
 * button first requires coarse location permission and location turned on, then checks the input
 * and either registers the number, verifies a password or asks for a password-reset OTP. The
 * country spinner is filled from three parallel lists parsed from a raw JSON resource, and its
 * selection sets the country code and name that every request sends. Server replies lead to OTP
 * verification, a social profile setup screen, or, after a password check and a profile download
 * into AppSettings, to MainActivity.
 */
package com.app.tindo.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.ReadFiles;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.crashlytics.android.Crashlytics;
import com.pyramidions.tindo.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

public class PhoneNumberActivity extends AppCompatActivity {
    ImageView backButton;
    Button nextButton;
    Spinner countries;
    private EditText phoneNumber;
    private EditText edPassword;
    String selectedCountryCode;
    String type;
    ImageView backgroundImage;
    /**
     * Built with the activity as its context when the object is constructed, before onCreate runs;
     * it is only read and written from callbacks that run after that.
     */
    AppSettings appSettings = new AppSettings(this);
    private TextView tvForgotPassword;
    private TextView tvTitle;
    private LinearLayout llPassword;
    private String selectedCountryName;
    /**
     * Set to true by the forgot-password link and never set back to false here, so once it is set,
     * every later Next tap with the password row visible sends a reset request instead of a
     * password check.
     */
    private boolean isForgotPassword=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_phone_number);

        // Views are looked up first because the listener and adapter setup below use the fields
        // that initViews fills.
        initViews();
        initListeners();

        initAdapters();

    }

    /**
     * The three lists are filled in step. Index 0 is the placeholder, and the country at JSON
     * index i sits at index i+1 in each list, so a spinner position maps straight into countryName
     * and all_phone_code.
     */
    private ArrayList<String> countryName;
    private ArrayList<String> all_phone_code;
    private ArrayList<String> phone_code;

    /**
     * Builds the spinner labels as "name(code)" and fills the parallel name and code lists as it
     * goes. A JSON or IO failure is only printed, so the lists keep the placeholder and any
     * entries parsed before the failure.
     */
    public ArrayList<String> parseCountryCodes() {
        phone_code = new ArrayList<>();
        all_phone_code = new ArrayList<>();
        countryName = new ArrayList<>();

        all_phone_code.add("Select Country");
        phone_code.add("Select Country");
        countryName.add("Select Country");
        // Records a verbose Crashlytics log line through sendLogEvent each time the country list
        // is built.
        sendLogEvent("Entered");
        try {
            String jsonString = ReadFiles.readRawFileAsString(PhoneNumberActivity.this, R.raw.countrycodes);
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject countryCodeInfo = jsonArray.getJSONObject(i);
                countryName.add(countryCodeInfo.getString("name"));
                all_phone_code.add(countryCodeInfo.getString("phone-code"));
                phone_code.add(countryCodeInfo.getString("name") + "(" + countryCodeInfo.getString("phone-code") + ")");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return phone_code;
    }


    private void initAdapters() {

        // parseCountryCodes runs here, which both returns the labels for the adapter and fills the
        // lists that onItemSelected reads.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, parseCountryCodes());

        countries.setAdapter(countryAdapter);

        countries.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when a finger first touches the spinner. Returning false
                // leaves the touch unconsumed, so the spinner still opens its dropdown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Utils.hideKeyboard(PhoneNumberActivity.this);
                }
                return false;
            }
        });

        countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner position indexes both parallel lists directly. For the placeholder
                // at position 0, the substring below turns "Select Country" into "elect Country";
                // proceedToLocationCheck stops any request while the placeholder is selected.
                selectedCountryCode = all_phone_code.get(pos);
                selectedCountryName = countryName.get(pos);
                // drop the first character of the phone code
                selectedCountryCode = selectedCountryCode.substring(1, selectedCountryCode.length());

                Log.d("onItemSelected", "onItemSelected: " + selectedCountryCode);
                // getSelectedView may return null or a view that is not a TextView, and any
                // exception from recolouring it is swallowed so that a selection change never
                // crashes.
                try {
                    ((TextView) countries.getSelectedView()).setTextColor(getResources().getColor(R.color.white));
                } catch (Exception e) {

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Failures while logging to Crashlytics are printed and dropped, so logging never interrupts
     * the screen.
     */
    private void sendLogEvent(String state) {
        try {
            Crashlytics.log(Log.VERBOSE, "PhoneNumber", state);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void initListeners() {

        // On Android M and above, Next continues only when coarse location is already granted;
        // otherwise it asks for it, and onRequestPermissionsResult resumes the same check once it
        // is granted. Older versions grant permissions at install time, so they go straight on.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(PhoneNumberActivity.this, phoneNumber);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        proceedToLocationCheck();
                        sendLogEvent("Next > M");
                    } else {
                        askLocationPermission();
                    }

                } else {
                    proceedToLocationCheck();
                    sendLogEvent("Next < M");
                }


            }
        });


        // Shows the password row and calls proceedToForgot at once, without the location and
        // country checks that Next performs. On this first tap the new-password field is usually
        // still empty, so the user is asked for it, and later Next taps reach proceedToForgot
        // through proceedToLocationCheck.
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPassword.setVisibility(View.VISIBLE);
                tvTitle.setText("Reset Password");
                isForgotPassword=true;
                proceedToForgot();

            }
        });
    }

    /**
     * Validation order: location service on, a real country selected, then a number of at least
     * five characters. For example, "1234" is rejected and "12345" passes. After that, the state
     * of the password row picks the request: hidden sends a registration, visible with
     * isForgotPassword sends a reset, and visible without it sends a password check.
     */
    private void proceedToLocationCheck() {
        if (Utils.isLocationEnabled(PhoneNumberActivity.this)) {
            // Every label built from the JSON takes the form "name(code)", so only the placeholder
            // is expected to contain "Select".
            if (countries.getSelectedItem().toString().contains("Select")) {
                Toast.makeText(PhoneNumberActivity.this, "Please select a country!", Toast.LENGTH_SHORT).show();
            } else {
                String mobileNumber = phoneNumber.getText().toString();
                if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() >= 5) {
                    if(llPassword.getVisibility()==View.VISIBLE){
                        if (isForgotPassword) {
                            proceedToForgot();
                        } else {
                            try {
                                verifyPassword();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        try {
                            regPhoneNumber();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(PhoneNumberActivity.this, "Enter valid phone number!", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // With location services off, nothing is sent; the dialog points to settings and the
            // user must tap Next again.
            showLocationDialog();

        }
    }

    private void askLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is the value that onRequestPermissionsResult matches to recognise
            // this request.
            requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array, as happens when the request is interrupted, is ignored, and
            // the user has to tap Next again.
            if (grantResults.length > 0) {
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                    proceedToLocationCheck();

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // shouldShowRequestPermissionRationale is true after a plain denial, so OK
                        // simply asks again. It is false once the user has chosen not to be asked
                        // again, and then only the app's system settings page can grant the
                        // permission, which the other branch opens.
                        if (shouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION)) {
                            showMessageOKCancel("You need to allow location permission to proceed",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermissions(new String[]{ACCESS_COARSE_LOCATION},
                                                    1);
                                        }
                                    });
                        } else {

                            showMessageOKCancel("Please allow location permission from settings",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction(
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // The "package" URI names this app, so the settings
                                                // screen opens on its own details page.
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                        }
                    }
                }
            }
        }

    }

    /**
     * Cancel has no listener, so it only closes the dialog; any follow-up action happens only on
     * OK.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PhoneNumberActivity.this, R.style.AlertDialogTheme)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void showLocationDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PhoneNumberActivity.this, R.style.AlertDialogTheme);
        alertDialog.setTitle("Enable Location");

        alertDialog.setMessage("Please turn ON Location from settings in order to proceed. Click 'Continue' again to proceed");

        alertDialog.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before settings open, so it is not still showing when the
                // user returns to this screen.
                dialog.cancel();
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PhoneNumberActivity.this, "Can't open location settings, please manually give location permission", Toast.LENGTH_SHORT).show();
                }
            }
        });


        alertDialog.create().show();

    }

    /**
     * Checks only that the number is non-empty, not the five-character minimum that Next applies,
     * then requires the new password to match PASSWORD_PATTERN before sending the reset request.
     */
    private void proceedToForgot() {
        String mobileNumber = phoneNumber.getText().toString();
        String newPassword = edPassword.getText().toString();
        if (!TextUtils.isEmpty(mobileNumber)) {
            if (!TextUtils.isEmpty(newPassword)) {
                if(isPasswordValid(newPassword)){
                    try {
                        forgetPassword();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(PhoneNumberActivity.this, getString(R.string.password_hint), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(PhoneNumberActivity.this, "New Password can't be empty", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(PhoneNumberActivity.this, "Please enter valid phone number.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The new-password extra carries whatever is in the password field, which may be empty on the
     * registration path. The login type is reset to "normal" before the verification screen
     * starts.
     */
    private void moveVerificationActivity(String otpCode, String userStatus, String countryCode, boolean isForgotPassword) {
        String newPassword = edPassword.getText().toString();
        Intent intent = new Intent(PhoneNumberActivity.this, OTPVerficationActivity.class);
        intent.putExtra("otp", otpCode);
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("mobile_number", phoneNumber.getText().toString());
        intent.putExtra("userStatus", userStatus);
        intent.putExtra("newPassword", newPassword);
        intent.putExtra("isForgotPassword", isForgotPassword);

        appSettings.setLoginType("normal");
        startActivity(intent);
    }
    /**
     * Requires at least one digit, at least one letter, no whitespace anywhere and at least eight
     * characters. For example, "abc12345" passes, "abcdefgh" fails for lacking a digit, and "abc
     * 1234" fails because of the space.
     */
    private static final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=\\S+$).{8,}$";

    public boolean isPasswordValid(final String password) {
        return password.matches(PASSWORD_PATTERN);
    }

    private void initViews() {

        nextButton = (Button) findViewById(R.id.nextButton);
        backButton = (ImageView) findViewById(R.id.backButton);
        countries = (Spinner) findViewById(R.id.country_spinner);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llPassword = (LinearLayout) findViewById(R.id.ll_password);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        edPassword = (EditText) findViewById(R.id.ed_password);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot);
        // Read from AppSettings at startup; regPhoneNumber reads the login type again when it
        // sends the request.
        type = appSettings.getLoginType();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends this activity's layout inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * When the stored login type is "fb", the stored Facebook details are parsed and their token
     * is sent along with a login type of "FB". A malformed stored JSON string throws JSONException
     * to the caller, which only prints it.
     */
    public void regPhoneNumber() throws JSONException {
        JSONObject postObj = new JSONObject();
        postObj.put("mobileNumber", phoneNumber.getText().toString());
        postObj.put("countryCode", selectedCountryCode);
        final String loginType=appSettings.getLoginType();
        if(loginType.equalsIgnoreCase("fb")){
            JSONObject fbDetails=new JSONObject(appSettings.getFbDetails());
            postObj.put("loginType","FB");
            postObj.put("fbToken",fbDetails.optString("fbToken"));
        }
        ApiCall.PostMethod(this, UrlHelper.REGISTER_NEW, postObj, new VolleyCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                final String otpCode = response.optString("randomotp");
                final String userStatus = response.optString("UserStatus");
                String password = response.optString("password");
                String newUser = response.optString("newUser");
                String accessToken = response.optString("accessToken");
                String fbToken=response.optString("fbToken");
                appSettings.setDefaultCountry(selectedCountryName);



                // A reply carrying a real Facebook token but no access token means the number
                // belongs to a Facebook account, so the user is sent back to that login and no
                // screen is opened. The literal "undefined" counts as no token.
                if(!TextUtils.isEmpty(fbToken) && !fbToken.equalsIgnoreCase("undefined") && TextUtils.isEmpty(accessToken)){
                    Toast.makeText(PhoneNumberActivity.this, "This phone number is already registered via facebook login. Please use 'facebook login' to proceed", Toast.LENGTH_SHORT).show();
                }else  if(loginType.equalsIgnoreCase("fb") || newUser.equalsIgnoreCase("yes")) {
                    appSettings.setDefaultCountry(selectedCountryName);
                    appSettings.setAccessToken(accessToken);
                    moveSocialInitiProfile(phoneNumber.getText().toString());
                } else {

                    if(response.has("senderID")){
                        appSettings.setUserId(response.optString("senderID"));
                    }

                    appSettings.setDefaultCountry(selectedCountryName);
                    // An existing user with no password in the reply goes to OTP verification.
                    // Otherwise the password row is shown, so the next Next tap sends
                    // verifyPassword instead of registering again.
                    if (TextUtils.isEmpty(password)) {
                        moveVerificationActivity(otpCode, userStatus, selectedCountryCode, false);
                    } else {
                        llPassword.setVisibility(View.VISIBLE);
                        tvTitle.setText("Enter Password");
                        edPassword.requestFocus();
                    }
                }



            }
        });
    }

    private void moveSocialInitiProfile(String mobileNumber) {
        Intent intent=new Intent(PhoneNumberActivity.this,SocialInitProfileActivity.class);
        intent.putExtra("mobileNumber",mobileNumber);
        startActivity(intent);
    }

    /**
     * Sends no password; the new password travels to the verification screen inside the intent
     * built by moveVerificationActivity.
     */
    public void forgetPassword() throws JSONException {
        JSONObject postObj = new JSONObject();
        postObj.put("mobileNumber", phoneNumber.getText().toString());
        postObj.put("countryCode", selectedCountryCode);
        ApiCall.PostMethod(this, UrlHelper.FORGET_PASSWORD, postObj, new VolleyCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // Success needs the error field to be the string "false" and the message to be
                // "OTP Generated", compared ignoring case; any other message is shown to the user
                // as it stands.
                boolean noError = response.optString("error").equalsIgnoreCase("false");
                if (noError) {
                    String message = response.optString("message");
                    if (message.equalsIgnoreCase("OTP Generated")) {
                        String otpCode = response.optString("randomotp");
                        // The user status is fixed at "1" on this path, and the forgot-password
                        // flag is passed on to the verification screen.
                        moveVerificationActivity(otpCode, "1", selectedCountryCode, true);
                    } else {
                        Toast.makeText(PhoneNumberActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(PhoneNumberActivity.this, getString(R.string.some_thing_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void verifyPassword() throws JSONException {
        JSONObject postObj = new JSONObject();
        postObj.put("mobileNumber", phoneNumber.getText().toString());
        postObj.put("password", edPassword.getText().toString());

        ApiCall.PostMethod(this, UrlHelper.VERIFY_PASSWORD, postObj, new VolleyCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                String isError = response.optString("error");
                String message = response.optString("message");
                String tokenId = response.optString("accessToken");


                // A reply with error "false" can still carry a message containing "Incorrect",
                // which is treated as a failed password. Only other messages store the token and
                // go on to load the profile.
                if (isError.equalsIgnoreCase("false")) {
                    if (message.contains("Incorrect")) {
                        Toast.makeText(PhoneNumberActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        appSettings.setAccessToken(tokenId);
                        try {
                            getProfileData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(PhoneNumberActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Sends the token that verifyPassword just stored, so it must be called only after
     * setAccessToken.
     */
    private void getProfileData() throws JSONException {
        JSONObject postObj = new JSONObject();
        postObj.put("accessToken", appSettings.getAccessToken());
        ApiCall.PostMethodHeaders(this, UrlHelper.VIEW_PROFILE, postObj, new VolleyCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // Reads only the first element of results. If results or its first entry is
                // missing, optJSONArray or optJSONObject returns null and the next line throws
                // inside the callback.
                JSONObject userInfo = response.optJSONArray("results").optJSONObject(0);

                appSettings.setIsLogged("true");
                appSettings.setUserId(userInfo.optString("id"));
                try {
                    // A missing images array or an empty one makes this chain throw, and the catch
                    // stores an empty URL instead.
                    appSettings.setUserImageUrl(userInfo.optJSONArray("images").optJSONObject(0).optString("imageURL"));
                } catch (Exception e) {
                    appSettings.setUserImageUrl("");
                    e.printStackTrace();
                }

                appSettings.setAboutUs(userInfo.optString("aboutUser"));
                appSettings.setJobTitle(userInfo.optString("jobTitle"));
                appSettings.setCompany(userInfo.optString("company"));
                appSettings.setUserName(userInfo.optString("userName"));
                appSettings.setCollege(userInfo.optString("school"));
                appSettings.setImagesArray(userInfo.optJSONArray("images"));
                appSettings.setGender(userInfo.optString("gender"));
                appSettings.setAge(userInfo.optString("age"));
                appSettings.setShowAge(userInfo.optString("dontShowAge"));
                appSettings.setShowDistance(userInfo.optString("makeDistanceInvisible"));

                String instaStatus = userInfo.optString("InstaStatus");
                // Only the exact status "connect", ignoring case, counts as linked. Any other
                // value clears the stored Instagram name, count and photos, so no data from an
                // earlier account remains.
                if (instaStatus.equalsIgnoreCase("connect")) {
                    appSettings.setIsInstagramConnected("true");
                    appSettings.setInstagramName(userInfo.optString("InstaName"));
                    appSettings.setInstagramToken(userInfo.optString("InstaToken"));
                    appSettings.setInstagramId(userInfo.optString("InstaSenderID"));
                } else {
                    appSettings.setInstagramName("");
                    appSettings.setTotalCount("0");
                    appSettings.setIsInstagramConnected("false");
                    appSettings.setInstaGramPhotos(new JSONArray());
                }


                // Called only after all profile fields are stored, so MainActivity starts with
                // AppSettings already filled in.
                moveMainActivity();

            }
        });
    }

    private void moveMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the flag added on the line before, so the intent ends with NEW_TASK
        // and CLEAR_TASK. These start MainActivity as the root of a fresh task and remove this
        // screen and everything below it from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
