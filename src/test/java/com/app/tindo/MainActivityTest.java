/*
 * Drives MainActivity under Robolectric against the test server, signing in a seeded account
 * before each screen is opened. open and start share one path: the device gets a fixed position,
 * then the activity is built with tab "0" and taken through setup, so every test begins on the
 * first page. Server state is changed with direct TestHost.post calls, such as swipes and reports,
 * and the screen is checked through waitFor conditions, because the activity's own requests finish
 * after setup returns. The server is restarted only in @BeforeClass, so swipes and reports made by
 * one test stay in place for the tests that run after it.
 */
package com.app.tindo;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.tindo.Activity.EditProfileActivity;
import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Services.ServiceClass;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's three pages, profile refresh, checks, chat service and payment check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    static MainActivity open() {
        return start().get();
    }

    private static ActivityController<MainActivity> start() {
        // The position is placed before the activity is built, so it is already available when the
        // activity's creation code runs.
        TestHost.placeDevice(40.7, -74.0);
        // The tab extra is a string; "0" is expected to open the first page, which the tabOneIcon
        // check below confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "0");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void pagesProfileServiceAndPayment() throws Exception {
        TestHost.signIn("5550100003", "carla123");
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabOneIcon).getVisibility());
        // The shadow only records the start request without running the service;
        // getNextStartedService hands back the first one recorded.
        assertEquals(ServiceClass.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        AppSettings appSettings = new AppSettings(activity);
        // The profile refresh completes after setup, so the stored about text is polled for
        // instead of being read at once.
        TestHost.waitFor(() -> appSettings.getAboutUs().equals("Painter. Dog person."));
        assertEquals("1", appSettings.getShowAge());
        assertEquals(3, appSettings.getImagesArray().length());

        // The like is posted before the second page is opened, so the match list that page fetches
        // already includes it; the wait below expects exactly one entry.
        TestHost.post("swipe", new JSONObject().put("accessToken", TestHost.token("7700900001", "anna1234"))
                .put("receiverID", "u3").put("swipeType", "like"));
        activity.findViewById(R.id.layoutTwo).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabTwoIcon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabOneIcon).getVisibility());
        RecyclerView matches = activity.findViewById(R.id.newMatchesRv);
        TestHost.waitFor(() -> matches.getAdapter() != null && matches.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.layoutThree).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabThreeIcon).getVisibility());
        // A condition that is always true is used here only to give queued work one pass before
        // the stored user type is read.
        TestHost.waitFor(() -> true);
        assertEquals("basic", appSettings.getUserType());
        // Drains every started activity. Implicit intents may have a null component. None may be
        // the edit profile screen, because this account has three images, the number at which
        // fewPhotosOpenEditProfile stops redirecting.
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().equals(EditProfileActivity.class.getName()));
        }
    }

    @Test
    public void chatPageReloadsAfterTheActivityIsRecreated() throws Exception {
        TestHost.signIn("7700900005", "emma1234");
        ActivityController<MainActivity> controller = start();
        // recreate destroys the activity and builds a new instance; the match list is then read
        // from that new instance, and it starts out empty.
        controller.recreate();
        MainActivity activity = controller.get();
        RecyclerView matches = activity.findViewById(R.id.newMatchesRv);
        TestHost.waitFor(() -> matches.getAdapter() != null);
        assertEquals(0, matches.getAdapter().getItemCount());

        String emma = TestHost.token("7700900005", "emma1234");
        // The two likes are posted after the empty list has been seen. The count therefore rises
        // from 0 to 1 only when page two is clicked again on the recreated activity.
        TestHost.post("swipe", new JSONObject().put("accessToken", emma).put("receiverID", "u2").put("swipeType", "like"));
        TestHost.post("swipe", new JSONObject().put("accessToken", TestHost.token("7700900002", "ben12345"))
                .put("receiverID", "u5").put("swipeType", "like"));
        activity.findViewById(R.id.layoutTwo).performClick();
        TestHost.waitFor(() -> matches.getAdapter().getItemCount() == 1);
    }

    @Test
    public void fewPhotosOpenEditProfile() throws Exception {
        TestHost.signIn("7700900001", "anna1234");
        MainActivity activity = open();
        // For this account, opening the main screen immediately starts edit profile and shows the
        // photo toast.
        assertEquals(EditProfileActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        assertEquals("You should have atleast 3 photos in your profile", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suspendedAccountGetsTheDialog() throws Exception {
        // Three reports from different senders are filed against u4, the account that signs in
        // below, so that it is suspended when it logs in.
        for (String reporter : new String[]{"u1", "u2", "u3"}) {
            TestHost.post("report", new JSONObject().put("senderID", reporter).put("receiverID", "u4").put("reason", "spam"));
        }
        TestHost.signIn("9810000004", "dev12345");
        open();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the standard message view of an alert dialog, so the suspension
        // text is read from it directly.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("suspended"));
    }
}
