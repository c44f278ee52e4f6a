/*
 * Covers the phone number screen through two shared helpers that PasswordLoginTest also uses.
 * enter places the device, builds the screen, selects a country by its spinner label and types the
 * number; next clicks the button and returns the screen that was started. The tests move through
 * the screen's refusals in order and then through the routes that the server's register answer
 * chooses.
 */
package com.app.tindo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.tindo.Activity.OTPVerficationActivity;
import com.app.tindo.Activity.PhoneNumberActivity;
import com.app.tindo.Activity.SocialInitProfileActivity;
import com.app.tindo.Helper.AppSettings;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone number screen's countries, checks and register routes. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    /** The screen with location on and permitted, the country chosen and the number typed. */
    static PhoneNumberActivity enter(String country, String number) {
        // The position is placed before the screen is built, because the later checks refuse to go
        // on without a location.
        TestHost.placeDevice(51.5, -0.12);
        PhoneNumberActivity activity = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        Spinner countries = activity.findViewById(R.id.country_spinner);
        for (int i = 0; i < countries.getCount(); i++) {
            // Labels look like "India(+91)", so the name is matched together with the "(" that
            // follows it. If nothing matches, the selection stays at position 0, the "Select
            // Country" placeholder; if several labels match, the last match wins.
            if (countries.getItemAtPosition(i).toString().startsWith(country + "(")) {
                countries.setSelection(i);
            }
        }
        // idle runs the selection callbacks that the spinner posted before the number is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText(number);
        return activity;
    }

    static Intent next(PhoneNumberActivity activity) throws Exception {
        activity.findViewById(R.id.nextButton).performClick();
        return TestHost.nextScreen(activity);
    }

    @Test
    public void countriesComeFromTheRawFile() {
        Spinner countries = enter("India", "").findViewById(R.id.country_spinner);
        // 229 entries: the "Select Country" placeholder plus 228 countries.
        assertEquals(229, countries.getCount());
        assertEquals("Select Country", countries.getItemAtPosition(0));
        assertEquals("India(+91)", countries.getSelectedItem());
    }

    @Test
    public void eachCheckStopsWithItsMessage() {
        // "no country" matches no label, so the placeholder stays selected and the country check
        // fails first.
        PhoneNumberActivity activity = enter("no country", "7700900111");
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals("Please select a country!", ShadowToast.getTextOfLatestToast());

        activity = enter("United Kingdom", "1234");
        // A four-digit number is refused even though a country has been chosen.
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals("Enter valid phone number!", ShadowToast.getTextOfLatestToast());

        // All checks reuse this one activity. With the number now valid and GPS off, the click
        // stops at the location dialog.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.nextButton).performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // GPS is still off here, yet denying the permission leads to a permission request instead
        // of the dialog, so the permission is checked before the provider.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void registerAnswerPicksTheRoute() throws Exception {
        Intent otp = next(enter("United Kingdom", "7700900111"));
        assertEquals(OTPVerficationActivity.class.getName(), otp.getComponent().getClassName());
        // A new number goes to OTP with a four-character code and the country code "44" taken from
        // the selected label.
        assertEquals(4, otp.getStringExtra("otp").length());
        assertEquals("44", otp.getStringExtra("countryCode"));

        PhoneNumberActivity withPassword = enter("United Kingdom", "7700900002");
        withPassword.findViewById(R.id.nextButton).performClick();
        // A number that already has a password keeps the screen open and reveals the prompt
        // instead.
        TestHost.waitFor(() -> withPassword.findViewById(R.id.ll_password).getVisibility() == View.VISIBLE);
        assertEquals("Enter Password", ((TextView) withPassword.findViewById(R.id.tv_title)).getText().toString());

        TestHost.post("newRegister", new JSONObject().put("mobileNumber", "7700900222").put("countryCode", "44")
                .put("loginType", "FB").put("fbToken", "fb-222"));
        enter("United Kingdom", "7700900222").findViewById(R.id.nextButton).performClick();
        // String.valueOf keeps the condition from failing on a null toast while no toast has
        // appeared yet.
        TestHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("registered via facebook"));

        AppSettings appSettings = new AppSettings(RuntimeEnvironment.getApplication());
        // The social login type and details are stored app-wide, so a new number goes to the
        // social profile; the number is passed under "mobileNumber", not the "mobile_number" key
        // that the OTP screen passes.
        appSettings.setLoginType("fb");
        appSettings.setFbDetails(new JSONObject().put("fbToken", "fb-333").toString());
        Intent social = next(enter("United Kingdom", "7700900333"));
        assertEquals(SocialInitProfileActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("7700900333", social.getStringExtra("mobileNumber"));
    }
}
