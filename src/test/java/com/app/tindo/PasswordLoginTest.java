/*
 * Reuses PhoneNumberTest.enter and next to reach the password prompt for an existing account, then
 * tries a wrong password and the right one on the same screen. The first click on next only asks
 * the server about the number and reveals the password layout; every later click submits the
 * password field. After a successful sign-in the stored settings are checked for the account's
 * fields.
 */
package com.app.tindo;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.PhoneNumberActivity;
import com.app.tindo.Helper.AppSettings;
import com.pyramidions.tindo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The password prompt refuses a wrong password and signs in with the right one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void wrongPasswordToastsRightOneOpensMain() throws Exception {
        final PhoneNumberActivity activity = PhoneNumberTest.enter("United Kingdom", "7700900001");
        activity.findViewById(R.id.nextButton).performClick();
        TestHost.waitFor(() -> activity.findViewById(R.id.ll_password).getVisibility() == View.VISIBLE);

        EditText password = activity.findViewById(R.id.ed_password);
        password.setText("wrong123");
        activity.findViewById(R.id.nextButton).performClick();
        // A wrong password leaves the screen open with the toast, so the same field and button can
        // be used again below.
        TestHost.waitFor(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));

        password.setText("anna1234");
        // next clicks once more and returns the screen that was started; it must be the main
        // screen.
        Intent main = PhoneNumberTest.next(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        AppSettings appSettings = new AppSettings(activity);
        assertEquals("true", appSettings.getIsLogged());
        assertEquals("u1", appSettings.getUserId());
        assertEquals("Anna", appSettings.getUserName());
        assertEquals("Designer", appSettings.getJobTitle());
        // The stored flags are the strings "true" and "false", not booleans.
        assertEquals("true", appSettings.getIsInstagramConnected());
    }
}
