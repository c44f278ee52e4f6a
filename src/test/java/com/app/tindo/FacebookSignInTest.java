/*
 * Checks the three outcomes of a Facebook login from the sign-in screen against the test server.
 * signIn installs the signed app, sets the profile that LoginManager returns on this run, builds
 * the screen and taps the Facebook button. me builds that profile with or without an email. A
 * profile without an email must end in a dialog whose confirm logs out. A new id must lead to the
 * phone-number screen with fb details stored, and an id that is already registered must open the
 * main screen logged in.
 */
package com.app.tindo;

import android.app.Dialog;
import android.content.Intent;

import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.PhoneNumberActivity;
import com.app.tindo.Activity.SplashActivity;
import com.app.tindo.Helper.AppSettings;
import com.facebook.login.LoginManager;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Facebook sign-in through the stand-in, for an account without email, a new and a known one. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    private SplashActivity signIn(JSONObject me) {
        TestHost.installSigned();
        // The profile given here is what the Facebook login returns, so each test chooses its
        // outcome by the id and email it passes.
        LoginManager.signInForRun(me);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.facebookButton).performClick();
        return activity;
    }

    private static JSONObject me(String id, String email) throws Exception {
        JSONObject me = new JSONObject().put("id", id).put("first_name", "Fay").put("last_name", "Book");
        // A null email leaves the key out entirely rather than storing a null value, which is the
        // case the first test needs.
        return email == null ? me : me.put("email", email);
    }

    @Test
    public void withoutEmailTheMissingDataDialogLogsOut() throws Exception {
        signIn(me("fb-noemail", null));
        // The dialog appears only after the asynchronous login, so it is awaited before being
        // read.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirmButton).performClick();
        // Confirming the dialog clears the Facebook session, leaving no current access token.
        assertNull(LoginManager.getCurrentAccessToken());
    }

    @Test
    public void newAccountGoesToPhoneNumberInFacebookMode() throws Exception {
        SplashActivity activity = signIn(me("fb-new", "fay@example.com"));
        assertEquals(PhoneNumberActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        AppSettings appSettings = new AppSettings(activity);
        assertEquals("fb", appSettings.getLoginType());
        // The Facebook id from the profile is saved as fbToken inside the stored JSON details.
        assertEquals("fb-new", new JSONObject(appSettings.getFbDetails()).getString("fbToken"));
    }

    @Test
    public void knownAccountSignsStraightIn() throws Exception {
        // Registers an FB account with this id and completes its profile first, so the later login
        // matches an existing, complete user.
        String token = TestHost.post("newRegister", new JSONObject().put("mobileNumber", "7000000101").put("countryCode", "44")
                .put("loginType", "FB").put("fbToken", "fb-known")).getString("accessToken");
        TestHost.post("newUserData", new JSONObject().put("accessToken", token).put("userName", "Fay Book").put("dob", "1994-02-03")
                .put("gender", "female").put("imageURL", "/images/emma1.png"));

        SplashActivity activity = signIn(me("fb-known", "fay@example.com"));
        Intent next = TestHost.nextScreen(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppSettings appSettings = new AppSettings(activity);
        // The logged flag is stored as a string, so it is compared with "true" rather than a
        // boolean.
        assertEquals("true", appSettings.getIsLogged());
        assertEquals("Fay Book", appSettings.getUserName());
        // Reading the profile with the token saved at login confirms that the token belongs to the
        // registered account.
        assertEquals("Fay Book", TestHost.post("viewProfile", new JSONObject().put("accessToken", appSettings.getAccessToken()))
                .getJSONArray("results").getJSONObject(0).getString("userName"));
    }
}
