/*
 * Resets a password through the phone-number screen's forgot link and OTP verification, then asks
 * the server to confirm that only the new password works. The account's images are deleted first
 * and a profile image URL is stored locally. This lets the end of the flow show that the login
 * replaces the stored URL with an empty one. Validation is checked before the valid attempt: an
 * empty password and a short one each give a toast and go nowhere.
 */
package com.app.tindo;

import android.content.Intent;
import android.widget.EditText;

import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.OTPVerficationActivity;
import com.app.tindo.Activity.PhoneNumberActivity;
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

/** A new password through the OTP screen in forgot mode replaces the old one. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void newPasswordReplacesTheOldOne() throws Exception {
        String ben = TestHost.token("7700900002", "ben12345");
        // Both seeded images are removed, so the account has none when it later logs in.
        for (String picture : new String[]{"/images/ben1.png", "/images/ben2.png"}) {
            TestHost.post("deleteImage", new JSONObject().put("accessToken", ben).put("imageURL", picture));
        }
        AppSettings appSettings = new AppSettings(RuntimeEnvironment.getApplication());
        // A stale image URL stored on purpose; the final checks expect the login to overwrite it
        // with an empty string, because the account no longer has images.
        appSettings.setUserImageUrl(TestHost.base() + "images/anna1.png");
        PhoneNumberActivity activity = PhoneNumberTest.enter("United Kingdom", "7700900002");
        activity.findViewById(R.id.tv_forgot).performClick();
        // With the password box empty, the forgot link only shows this toast.
        assertEquals("New Password can't be empty", ShadowToast.getTextOfLatestToast());
        EditText password = activity.findViewById(R.id.ed_password);
        password.setText("short1");
        activity.findViewById(R.id.tv_forgot).performClick();
        assertEquals(activity.getString(R.string.password_hint), ShadowToast.getTextOfLatestToast());

        password.setText("fresh12345");
        // With a valid password, the started screen must be OTP verification, flagged as
        // forgot-password.
        Intent otp = PhoneNumberTest.next(activity);
        assertEquals(OTPVerficationActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getBooleanExtra("isForgotPassword", false));

        OTPVerficationActivity verification = Robolectric.buildActivity(OTPVerficationActivity.class, otp).setup().get();
        // The code travels in the intent extra, so the test can type it one digit per box.
        String code = otp.getStringExtra("otp");
        int[] fields = {R.id.otp_edit_one, R.id.otp_edit_two, R.id.otp_edit_three, R.id.otp_edit_four};
        // Each of the four boxes takes one character of the code; a code shorter than four
        // characters would throw here.
        for (int i = 0; i < 4; i++) {
            ((EditText) verification.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        verification.findViewById(R.id.nextButton).performClick();
        assertEquals(MainActivity.class.getName(), TestHost.nextScreen(verification).getComponent().getClassName());
        assertEquals("Ben", appSettings.getUserName());
        assertEquals("", appSettings.getUserImageUrl());

        // Asking the server directly proves that the old password is now rejected and the new one
        // returns an access token.
        JSONObject old = TestHost.post("verifyPassword", new JSONObject().put("mobileNumber", "7700900002").put("password", "ben12345"));
        assertTrue(old.getString("message").contains("Incorrect"));
        JSONObject fresh = TestHost.post("verifyPassword", new JSONObject().put("mobileNumber", "7700900002").put("password", "fresh12345"));
        assertTrue(fresh.has("accessToken"));
    }
}
