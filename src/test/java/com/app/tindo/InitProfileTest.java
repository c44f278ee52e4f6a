/*
 * Walks the six-step profile setup screen: email, password, name, birthday, gender and photo. Each
 * step has its validation toasts, and the final register call opens the main screen. A second test
 * covers the photo-source dialog when permissions are refused and when the camera is chosen. The
 * helpers type into fields, tap views, check which step layout is visible and compare the latest
 * toast. pickPhoto chooses the gallery entry, grants permissions and passes an image through
 * picking and cropping.
 */
package com.app.tindo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.tindo.Activity.InitProfileActivity;
import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Helper.AppSettings;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The six-step profile wizard registers a new user and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InitProfileTest {
    /**
     * Built by each test before any helper is called, since all the helpers read from it.
     */
    private InitProfileActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private void tap(int view) {
        activity.findViewById(view).performClick();
    }

    private void assertStep(int layout) {
        assertEquals(View.VISIBLE, activity.findViewById(layout).getVisibility());
    }

    private void assertToast(int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses the gallery in the picture dialog, allows its permissions, picks and crops. */
    private void pickPhoto() throws Exception {
        // Item 0 of the picture dialog is the gallery; item 1, used in the other test, is the
        // camera.
        tap(R.id.chooseImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestHost.allowPermissions(activity);
        TestHost.pickAndCrop(activity, "emma1.png");
    }

    @Test
    public void cancelledPermissionsThenCameraPhotoGoesThroughTheSharedFileToCrop() throws Exception {
        activity = Robolectric.buildActivity(InitProfileActivity.class).setup().get();
        // Permissions refused at startup and again after the gallery is chosen end in the
        // storage-permission toast.
        TestHost.cancelPermissions(activity);
        tap(R.id.chooseImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestHost.cancelPermissions(activity);
        assertToast(R.string.storage_permission_error);
        tap(R.id.chooseImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // After the camera is chosen and permissions are granted, the capture intent must write to
        // a content URI from the app's own provider.
        TestHost.allowPermissions(activity);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".provider", photo.getAuthority());
        // When the camera returns OK with no data, the next started activity must work on that
        // same URI.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void wizardChecksEachStepAndRegisters() throws Exception {
        // Registers and verifies the number through the API, using the OTP the server returns, so
        // a token exists before the wizard starts.
        JSONObject registered = TestHost.post("newRegister", new JSONObject().put("mobileNumber", "7700900666").put("countryCode", "44"));
        String token = TestHost.post("verify", new JSONObject().put("mobileNumber", "7700900666").put("countryCode", "44")
                .put("OTP", registered.getString("randomotp"))).getString("accessToken");
        AppSettings appSettings = new AppSettings(RuntimeEnvironment.getApplication());
        appSettings.setAccessToken(token);
        // The country and location are set before the activity is built, so the screen has them
        // from setup onward.
        appSettings.setDefaultCountry("United Kingdom");
        TestHost.placeDevice(51.5, -0.12);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InitProfileActivity.class).putExtra("mobile_number", "7700900666");
        activity = Robolectric.buildActivity(InitProfileActivity.class, intent).setup().get();
        TestHost.allowPermissions(activity);

        // An empty email, then one without a domain, each show a toast and keep the wizard on the
        // email step.
        tap(R.id.emailNextButton);
        assertToast(R.string.please_enter_email_value);
        type(R.id.registerEmail, "zoe@");
        tap(R.id.emailNextButton);
        assertToast(R.string.please_enter_valid_email);
        type(R.id.registerEmail, "zoe@example.com");
        tap(R.id.emailNextButton);
        assertStep(R.id.passwordLayout);

        // A letters-only password is rejected, while one that mixes letters and digits is
        // accepted.
        type(R.id.ed_password, "zoezoezoe");
        tap(R.id.passwordNextButton);
        assertEquals("Please enter valid password!", ShadowToast.getTextOfLatestToast());
        type(R.id.ed_password, "zoe12345");
        tap(R.id.passwordNextButton);
        assertStep(R.id.nameLayout);

        tap(R.id.nameNextButton);
        assertToast(R.string.please_enter_first_name);
        type(R.id.userNameRegister, "Zoe");
        tap(R.id.nameNextButton);
        assertStep(R.id.birthDayLayout);

        // The date 13-05-2015 fails the minimum-age check. With the year 1999, month 13 fails the
        // month check, and month 05 then passes.
        type(R.id.dateRegister, "13");
        type(R.id.monthRegister, "05");
        type(R.id.yearRegister, "2015");
        tap(R.id.birthdayNextButton);
        assertToast(R.string.minimum_age);
        type(R.id.monthRegister, "13");
        type(R.id.yearRegister, "1999");
        tap(R.id.birthdayNextButton);
        assertToast(R.string.please_enter_valid_month);
        type(R.id.monthRegister, "05");
        tap(R.id.birthdayNextButton);
        assertStep(R.id.genderLayout);

        // Back returns to the birthday step with its values kept, so next passes again and a
        // gender can be chosen.
        tap(R.id.backButton);
        assertStep(R.id.birthDayLayout);
        tap(R.id.birthdayNextButton);
        tap(R.id.womenLayout);
        tap(R.id.genderNextButton);
        assertStep(R.id.photoLayout);
        // On the photo step, image six is expected at full alpha and image five at half.
        assertEquals(1f, activity.findViewById(R.id.imageSix).getAlpha(), 0f);
        assertEquals(0.5f, activity.findViewById(R.id.imageFive).getAlpha(), 0f);

        // Done without a photo gives the upload prompt.
        tap(R.id.doneButton);
        assertToast(R.string.kindly_upload_a_prof);
        pickPhoto();
        ImageView preview = activity.findViewById(R.id.profileImage);
        // The preview is set asynchronously after cropping, so done is tapped only once it shows.
        TestHost.waitFor(() -> preview.getDrawable() != null);
        tap(R.id.doneButton);

        assertEquals(MainActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        // The server must now hold the name, the gender and one image, and the app stores the name
        // and the logged flag.
        JSONObject me = TestHost.post("viewProfile", new JSONObject().put("accessToken", token)).getJSONArray("results").getJSONObject(0);
        assertEquals("Zoe", me.getString("userName"));
        assertEquals("female", me.getString("gender"));
        assertEquals(1, me.getJSONArray("images").length());
        assertEquals("Zoe", appSettings.getUserName());
        assertEquals("true", appSettings.getIsLogged());
    }
}
