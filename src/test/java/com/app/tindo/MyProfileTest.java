/*
 * Opens MyProfile for a signed-in account and reads its views. Most of them are filled at once
 * from stored settings, while the photo count comes later and is polled for. The edit flow goes
 * through the shadow: the started-for-result intent is captured, the stored settings are changed
 * the way an edit would change them, and the result is fed back with receiveResult so the screen
 * refreshes from those settings.
 */
package com.app.tindo;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.tindo.Activity.EditProfileActivity;
import com.app.tindo.Activity.MyProfile;
import com.app.tindo.Helper.AppSettings;
import com.pyramidions.tindo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user's own profile, with photos and Instagram, refreshed after editing. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void showsStoredProfileAndRefreshesAfterEdit() throws Exception {
        TestHost.signIn("7700900001", "anna1234");
        MyProfile activity = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertEquals("Designer at Studio North", ((TextView) activity.findViewById(R.id.designation)).getText().toString());
        assertEquals("united kingdom", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        TextView instagram = activity.findViewById(R.id.instagramPhotoCount);
        // The count text is set only after a separate request answers, so it is waited for rather
        // than asserted straight after setup.
        TestHost.waitFor(() -> instagram.getText().toString().equals("3 Instagram photos"));

        activity.findViewById(R.id.editProfile).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The result delivered below is routed by this request code, so it must be the one the
        // screen expects in onActivityResult.
        assertEquals(10, edit.requestCode);
        // The working row is visible here because the stored job title is not empty; clearing the
        // title below is what should hide the row after the result.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.workingLayout).getVisibility());
        new AppSettings(activity).setAboutUs("Now into pottery.");
        new AppSettings(activity).setJobTitle("");
        // receiveResult matches the intent to the earlier startActivityForResult call and invokes
        // onActivityResult with request code 10 and RESULT_OK.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("Now into pottery.", ((TextView) activity.findViewById(R.id.about)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.workingLayout).getVisibility());
    }

    @Test
    public void instagramPagesHoldSixPhotosEach() throws Exception {
        TestHost.signIn("7700900005", "emma1234");
        MyProfile activity = Robolectric.buildActivity(MyProfile.class).setup().get();
        TextView instagram = activity.findViewById(R.id.instagramPhotoCount);
        TestHost.waitFor(() -> instagram.getText().toString().equals("7 Instagram photos"));
        // Seven photos at six per page need two pages: six on the first and one on the second.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.instaviewpager)).getAdapter().getCount());
    }
}
