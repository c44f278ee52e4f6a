/*
 * Opens ProfileActivity with a card taken from the server's home list and passed in the
 * profileDetails extra, then reads its views. card signs in as one fixed viewer, posts
 * newmainScreen and picks the entry by userName; callers can alter the card before passing it to
 * open. open first stores the viewer's country, which the screen compares with the card to choose
 * between showing a distance and showing the country. Each open replaces activity, so the
 * assertions that follow always read the newest screen.
 */
package com.app.tindo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.ProfileActivity;
import com.app.tindo.Helper.AppSettings;
import com.pyramidions.tindo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile: details by the rules, photos, Instagram, like, report and share. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Set by open and replaced on every call, so it always holds the screen opened most recently.
     */
    private ProfileActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    /** Dev's card of the named person, as the home page hands it over. */
    private JSONObject card(String name) throws Exception {
        TestHost.signIn("9810000004", "dev12345");
        JSONArray people = TestHost.post("newmainScreen", new JSONObject().put("accessToken", TestHost.token("9810000004", "dev12345")))
                .getJSONArray("profile");
        for (int i = 0; i < people.length(); i++) {
            if (people.getJSONObject(i).getString("userName").equals(name)) {
                return people.getJSONObject(i);
            }
        }
        // Fails with the missing name when the home list has no such user.
        throw new AssertionError(name);
    }

    private void open(JSONObject card, String myCountry) {
        // The country is stored before the screen is built, so it is already set when the screen
        // fills its views during creation.
        new AppSettings(RuntimeEnvironment.getApplication()).setDefaultCountry(myCountry);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("profileDetails", card.toString()).putExtra("shouldShow", "yes");
        activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void detailsPhotosInstagramAndLike() throws Exception {
        open(card("Anna"), "India");
        assertEquals("Anna", text(R.id.userName));
        // The age is shown as ", N", to follow the name.
        assertTrue(text(R.id.age).matches(", \\d+"));
        assertEquals("Designer at Studio North", text(R.id.designation));
        assertEquals("united kingdom", text(R.id.location));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        TestHost.waitFor(() -> text(R.id.instagramPhotoCount).equals("3 Instagram photos"));
        // Three photos fit on one page of six; the seven-photo card below needs two pages.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.instaviewpager)).getAdapter().getCount());

        activity.findViewById(R.id.likeButton).performClick();
        // A like ends the screen with RESULT_OK and swipe "like", so the screen that opened it can
        // apply the swipe.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("like", shadowOf(activity).getResultIntent().getStringExtra("swipe"));
        assertTrue(activity.isFinishing());

        open(card("Emma"), "India");
        TestHost.waitFor(() -> text(R.id.instagramPhotoCount).equals("7 Instagram photos"));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.instaviewpager)).getAdapter().getCount());
    }

    @Test
    public void ageDistanceAndCountryFollowTheRules() throws Exception {
        open(card("Carla"), "United States");
        assertEquals("", text(R.id.age));
        assertEquals(View.GONE, activity.findViewById(R.id.workingLayout).getVisibility());
        // With the viewer's country set to United States, the location is shown as a distance.
        assertTrue(text(R.id.location).endsWith(" miles away"));
        assertEquals(View.GONE, activity.findViewById(R.id.instagramLayout).getVisibility());

        // The viewer's country is the same as the card's, but makeDistanceInvisible "1" hides the
        // distance, so the country name is shown instead.
        open(card("Anna").put("makeDistanceInvisible", "1"), "United Kingdom");
        assertEquals("united kingdom", text(R.id.location));
    }

    @Test
    public void reportAndShare() throws Exception {
        open(card("Emma"), "India");
        activity.findViewById(R.id.reportView).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // Choosing spam from the report dialog leaves for the main screen with tab "1".
        report.findViewById(R.id.spamLayout).performClick();
        Intent main = TestHost.nextScreen(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", main.getStringExtra("tab"));

        activity.findViewById(R.id.optionsLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_recommend).performClick();
        // The permission request is answered only after the click, so the share can continue past
        // it.
        TestHost.allowPermissions(activity);
        Intent chooser = waitForChooser();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The image goes out as a content URI with the provider authority checked here, together
        // with text that begins with the user's name.
        assertEquals("com.app.offshoreromance.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Emma, "));

        // With a display picture that can't be loaded, the share falls back to a plain text
        // intent.
        open(card("Emma").put("displayPic", TestHost.base() + "images/missing.png"), "India");
        activity.findViewById(R.id.optionsLayout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_recommend).performClick();
        TestHost.allowPermissions(activity);
        assertEquals("text/plain", ((Intent) waitForChooser().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /**
     * Skips started activities until a chooser appears; the skipped intents are consumed and lost.
     * The one-element array carries the result out of the lambda, because a lambda can capture
     * only effectively final locals.
     */
    private Intent waitForChooser() throws Exception {
        Intent[] chooser = new Intent[1];
        TestHost.waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            while (started != null && !Intent.ACTION_CHOOSER.equals(started.getAction())) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            chooser[0] = started;
            return started != null;
        });
        return chooser[0];
    }
}
