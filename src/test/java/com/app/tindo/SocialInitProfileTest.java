/*
 * Runs SocialInitProfileActivity under Robolectric against the local node server that TestHost
 * starts fresh for this class. The first test registers an FB-type account directly on the server
 * and stores its token and Facebook details in AppSettings. It then grants location, walks the
 * gender and birthday steps, checks the birthday validation toasts, and reads the saved profile
 * back once the app moves on to MainActivity. The second test cancels the permission request while
 * no location fix exists. It checks that resuming and retrying leave exactly one location
 * listener, and that pausing removes it.
 */
package com.app.tindo;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.app.tindo.Activity.MainActivity;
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

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social profile adds gender and birthday to the Facebook details and registers. */
@RunWith(RobolectricTestRunner.class)
public class SocialInitProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class, so both tests share one server that holds the seed data plus
        // the account the first test registers.
        TestHost.restart();
    }

    @Test
    public void genderAndBirthdayRegisterWithFacebookDetails() throws Exception {
        // Registers on the server directly with loginType FB, not through the app, and keeps only
        // the access token for the activity to use.
        String token = TestHost.post("newRegister", new JSONObject().put("mobileNumber", "7700900777").put("countryCode", "44")
                .put("loginType", "FB").put("fbToken", "fb-777")).getString("accessToken");
        AppSettings appSettings = new AppSettings(RuntimeEnvironment.getApplication());
        appSettings.setAccessToken(token);
        appSettings.setDefaultCountry("United Kingdom");
        // The final assertions expect the profile's name and first image to come from this JSON,
        // so the image URL points at the running server's dev1.png.
        appSettings.setFbDetails(new JSONObject().put("email", "sam@example.com").put("userName", "Sam Social")
                .put("fbToken", "fb-777").put("imageURL", TestHost.base() + "images/dev1.png").toString());
        // Gives a last known fix, so registration is not held back waiting for location, unlike
        // the second test.
        TestHost.placeDevice(51.5, -0.12);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialInitProfileActivity.class).putExtra("mobileNumber", "7700900777");
        SocialInitProfileActivity activity = Robolectric.buildActivity(SocialInitProfileActivity.class, intent).setup().get();
        // Must come after setup: by then the activity has queued its permission request, and this
        // answers it with every name granted.
        TestHost.allowPermissions(activity);

        // Picking men and pressing next switches to the birthday step, and the second progress
        // image turning fully opaque marks that step.
        activity.findViewById(R.id.menLayout).performClick();
        activity.findViewById(R.id.genderNextButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.birthDayLayout).getVisibility());
        assertEquals(1f, activity.findViewById(R.id.imageTwo).getAlpha(), 0f);

        ((EditText) activity.findViewById(R.id.dateRegister)).setText("30");
        ((EditText) activity.findViewById(R.id.monthRegister)).setText("02");
        ((EditText) activity.findViewById(R.id.yearRegister)).setText("1990");
        // Day 30 with month 02 is expected to produce the month message, not the date one.
        activity.findViewById(R.id.birthdayNextButton).performClick();
        assertEquals(activity.getString(R.string.please_enter_valid_month), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.dateRegister)).setText("");
        // With the day emptied, the date message comes instead.
        activity.findViewById(R.id.birthdayNextButton).performClick();
        assertEquals(activity.getString(R.string.please_enter_valid_date), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.dateRegister)).setText("21");
        // The condition is true at once, so this only runs the main looper's queued tasks once
        // before the final click.
        TestHost.waitFor(() -> true);
        activity.findViewById(R.id.birthdayNextButton).performClick();
        // nextScreen skips started intents outside com.app.tindo, so only the app's own next
        // screen is compared.
        assertEquals(MainActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        // Reads the profile back as a separate client: the name and picture should come from the
        // Facebook details, and the gender from the men choice.
        JSONObject me = TestHost.post("viewProfile", new JSONObject().put("accessToken", token)).getJSONArray("results").getJSONObject(0);
        assertEquals("Sam Social", me.getString("userName"));
        assertEquals("male", me.getString("gender"));
        assertTrue(me.getJSONArray("images").getJSONObject(0).getString("imageURL").endsWith("dev1.png"));
        // The app must also have stored the name locally during registration.
        assertEquals("Sam Social", appSettings.getUserName());
    }

    @Test
    public void cancelledPermissionThenWaitingForAFixKeepsOneClient() throws Exception {
        // Permissions are granted and GPS is on, but there is no last known fix.
        LocationManager manager = TestHost.placeDeviceWithoutFix();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialInitProfileActivity.class).putExtra("mobileNumber", "7700900778");
        ActivityController<SocialInitProfileActivity> controller = Robolectric.buildActivity(SocialInitProfileActivity.class, intent).setup();
        SocialInitProfileActivity activity = controller.get();
        // The permission request comes back with no data, so the activity sees neither names nor
        // results.
        TestHost.cancelPermissions(activity);

        activity.findViewById(R.id.menLayout).performClick();
        activity.findViewById(R.id.genderNextButton).performClick();
        ((EditText) activity.findViewById(R.id.dateRegister)).setText("21");
        ((EditText) activity.findViewById(R.id.monthRegister)).setText("02");
        ((EditText) activity.findViewById(R.id.yearRegister)).setText("1990");
        activity.findViewById(R.id.birthdayNextButton).performClick();
        // Without a fix the birthday step does not register; the toast asks the user to retry.
        assertEquals("Fetching Location, please try again!", ShadowToast.getTextOfLatestToast());
        // A pause and resume, followed by running the queued tasks, must leave exactly one
        // location listener, not one per resume.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        // Another click while still waiting, then a pause, must leave no listener, so the retry
        // did not add a second one.
        activity.findViewById(R.id.birthdayNextButton).performClick();
        controller.pause();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }
}
