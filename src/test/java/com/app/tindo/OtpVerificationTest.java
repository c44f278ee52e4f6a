/*
 * Registers a fresh number with the test server to obtain a real code, then opens the OTP screen
 * with the extras that the phone screen passes. Advancing the main looper clock by 60 seconds lets
 * the screen's timer fire, which fills the four fields and posts one notification; typed joins the
 * fields so the result can be compared with the code. Each test uses its own number, so
 * registrations left over from earlier tests in the same server session don't get in the way.
 */
package com.app.tindo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.tindo.Activity.InitProfileActivity;
import com.app.tindo.Activity.OTPVerficationActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The OTP screen fills the code from its timer, checks it with the server and routes on. */
@RunWith(RobolectricTestRunner.class)
public class OtpVerificationTest {
    /**
     * One view id per digit, in reading order; typed relies on this order to rebuild the code.
     */
    private static final int[] FIELDS = {R.id.otp_edit_one, R.id.otp_edit_two, R.id.otp_edit_three, R.id.otp_edit_four};

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    private ActivityController<OTPVerficationActivity> open(String number) throws Exception {
        // The randomotp from the server reply is passed in as the otp extra, so the code the timer
        // fills in and the code the server checks are the same value.
        String code = TestHost.post("newRegister", new JSONObject().put("mobileNumber", number).put("countryCode", "44"))
                .getString("randomotp");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPVerficationActivity.class)
                .putExtra("otp", code).putExtra("countryCode", "44").putExtra("mobile_number", number)
                .putExtra("userStatus", "0").putExtra("newPassword", "").putExtra("isForgotPassword", false);
        return Robolectric.buildActivity(OTPVerficationActivity.class, intent).setup();
    }

    private String typed(OTPVerficationActivity activity) {
        StringBuilder code = new StringBuilder();
        for (int field : FIELDS) {
            code.append(((EditText) activity.findViewById(field)).getText());
        }
        return code.toString();
    }

    @Test
    public void wrongCodeStaysRightCodeOpensTheWizard() throws Exception {
        OTPVerficationActivity activity = open("7700900444").get();
        ((EditText) activity.findViewById(R.id.otp_edit_one)).setText("9");
        // Typing one digit into the first field must move focus on to the second field.
        assertTrue(activity.findViewById(R.id.otp_edit_two).isFocused());
        for (int field : FIELDS) {
            ((EditText) activity.findViewById(field)).setText("0");
        }
        activity.findViewById(R.id.nextButton).performClick();
        TestHost.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection the entry layout stays visible, so the screen is still on the entry
        // step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.valueLayout).getVisibility());

        // idleFor runs 60 seconds of scheduled main-looper work without any real waiting, which is
        // what fires the timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(activity.getIntent().getStringExtra("otp"), typed(activity));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        activity.findViewById(R.id.nextButton).performClick();
        TestHost.waitFor(() -> activity.findViewById(R.id.verifiedLayout).getVisibility() == View.VISIBLE);
        Intent next = TestHost.nextScreen(activity);
        assertEquals(InitProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7700900444", next.getStringExtra("mobile_number"));
        // A successful check leaves a non-empty access token in the stored settings.
        assertTrue(new AppSettings(activity).getAccessToken().length() > 0);
    }

    @Test
    public void leavingBeforeTheCodeArrivesStopsTheTimer() throws Exception {
        ActivityController<OTPVerficationActivity> controller = open("7700900446");
        // The activity is destroyed before the 60 seconds pass; the empty notification list
        // afterwards shows that the timer did not fire once the activity was gone.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void facebookSignUpGoesToTheSocialProfile() throws Exception {
        // The login type is stored app-wide before the screen opens, so the screen reads "fb" and
        // takes the social route after verification.
        new AppSettings(RuntimeEnvironment.getApplication()).setLoginType("fb");
        OTPVerficationActivity activity = open("7700900555").get();
        // The timer fills in the correct code first, so the click below submits a valid code.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(SocialInitProfileActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
    }
}
