/*
 * Drives the profile editor against the test server. A signed-in account's six photo slots and
 * saved text are checked first. One photo is deleted and another is picked and cropped into a
 * later slot, then the about and school fields are changed and saved. Each step waits on the image
 * list kept in AppSettings rather than on views, because deletes and uploads finish
 * asynchronously. The last checks read the profile back from the server to confirm both the text
 * and the image count.
 */
package com.app.tindo;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;

import com.app.tindo.Activity.EditProfileActivity;
import com.app.tindo.Helper.AppSettings;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile: delete and add photos, change the details and save. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Runs once for the whole class, so server changes made by a test are not undone before the
     * next one.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void photosAndDetailsAreSaved() throws Exception {
        String token = TestHost.signIn("7700900001", "anna1234");
        AppSettings appSettings = new AppSettings(org.robolectric.RuntimeEnvironment.getApplication());
        // The stored gender is set before the activity is built; the female button is then
        // expected to be checked as soon as setup ends.
        appSettings.setGender("female");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        GridLayout photos = activity.findViewById(R.id.photosLayout);
        // Six slots are expected whatever the number of photos, and the later steps index into
        // them by position.
        assertEquals(6, photos.getChildCount());
        assertEquals("Coffee, climbing and old films.", ((EditText) activity.findViewById(R.id.aboutText)).getText().toString());
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.femaleButton)).isChecked());

        // Deleting the photo in slot 1 leaves one image in the stored list, and afterwards that
        // same slot shows no delete control.
        photos.getChildAt(1).findViewById(R.id.deletePhoto).performClick();
        TestHost.waitFor(() -> appSettings.getImagesArray().length() == 1);
        assertEquals(View.GONE, photos.getChildAt(1).findViewById(R.id.deletePhoto).getVisibility());

        // Tapping the empty slot 3 starts the pick-and-crop flow. Once the list holds two images,
        // slot 1 shows its delete control again, so the new photo lands in the first free slot
        // rather than in slot 3.
        photos.getChildAt(3).findViewById(R.id.photo).performClick();
        TestHost.pickAndCrop(activity, "carla2.png");
        TestHost.waitFor(() -> appSettings.getImagesArray().length() == 2);
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.deletePhoto).getVisibility());

        ((EditText) activity.findViewById(R.id.aboutText)).setText("Pottery now.");
        ((EditText) activity.findViewById(R.id.schoolText)).setText("Leeds Arts");
        // Waiting on isFinishing keeps the result and settings checks from running before the save
        // has completed.
        activity.findViewById(R.id.doneButton).performClick();
        TestHost.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Pottery now.", appSettings.getAboutUs());
        // Reading the profile back from the server checks that the school and both images were
        // stored there, not only in local settings.
        JSONObject me = TestHost.post("viewProfile", new JSONObject().put("accessToken", token)).getJSONArray("results").getJSONObject(0);
        assertEquals("Leeds Arts", me.getString("school"));
        assertEquals(2, me.getJSONArray("images").length());
    }
}
