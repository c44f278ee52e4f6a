/*
 * Opens MainActivity on the first tab and switches to the third page, then waits for the profile
 * page's settings button to exist, because the fragment's views are attached after the click. Each
 * button is then clicked in turn, and nextScreen reads the screen that was started. The gold
 * button shows a dialog instead of starting a screen.
 */
package com.app.tindo;

import android.content.Intent;
import android.widget.TextView;

import com.app.tindo.Activity.EditProfileActivity;
import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.MyProfile;
import com.app.tindo.Activity.SettingsActivity;
import com.pyramidions.tindo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The profile page shows the user and leads to the profile, settings, edit and gold. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void showsUserAndOpensEachScreen() throws Exception {
        TestHost.signIn("7700900005", "emma1234");
        // The position is placed before the build, as MainActivityTest.start does, but the
        // activity here is built directly.
        TestHost.placeDevice(53.9, -1.08);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.findViewById(R.id.layoutThree).performClick();
        // findViewById returns null until the fragment's views are attached, so waiting for
        // non-null marks the page as ready.
        TestHost.waitFor(() -> activity.findViewById(R.id.settingsButton) != null);
        assertEquals("Emma", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.age)).getText().toString().matches(", \\d+"));

        activity.findViewById(R.id.profileImage).performClick();
        assertEquals(MyProfile.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        activity.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        activity.findViewById(R.id.editButton).performClick();
        assertEquals(EditProfileActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        activity.findViewById(R.id.goldButton).performClick();
        // Gold opens a dialog instead of a screen, so the check only looks for the subscribe
        // button inside it.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subscribeButton));
    }
}
