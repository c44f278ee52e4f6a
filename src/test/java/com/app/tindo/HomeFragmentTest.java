/*
 * Exercises the home tab's card stack against the test server. It covers taps and drags on the top
 * card, the like, nope, superlike and rewind buttons, and the match dialog. It also covers the
 * swipe returned from the profile screen, the like and superlike limits, location updates across
 * pause and resume, and the reactivate-or-logout choice for a deleted account. open places the
 * device, builds the main screen on tab 0 and keeps the stack; touch sends a down, a move and an
 * up on the top card; dialogWith waits for the newest dialog that shows a given view. All tests
 * share one server run, so any account a test creates uses its own number.
 */
package com.app.tindo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.tindo.Activity.ChatActivity;
import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.ProfileActivity;
import com.app.tindo.Activity.SplashActivity;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.SwipeLayout.BinderSwipeStack;
import com.pyramidions.tindo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The home page's cards, swipes, matches, rewind, photo taps, limits and account checks. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by open, or directly by a test, and read by touch and by the waits.
     */
    private MainActivity activity;
    private BinderSwipeStack stack;

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    /**
     * The location is placed before the activity is built, because the stack fills from what the
     * screen loads during setup.
     */
    private void open(double latitude, double longitude) throws Exception {
        TestHost.placeDevice(latitude, longitude);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "0");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        stack = activity.findViewById(R.id.swipeStack);
    }

    /** A finger down at (x, y) that lifts at (toX, toY), in fractions of the top card's size. */
    private void touch(float x, float y, float toX, float toY) {
        // Coordinates are scaled by the card's size, so a card that has not been laid out would
        // put every event at the origin; tests wait for a non-zero height first. Example:
        // touch(0.5, 0.5, -0.6, 0.5) on a card 1000 wide goes down at x 500 and lifts at x -600, a
        // drag left past the card's edge.
        View card = stack.getTopView();
        int w = card.getWidth();
        int h = card.getHeight();
        // All three events share the down time, with the move 10 ms later and the up 20 ms later,
        // so they read as one gesture.
        long time = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x * w, y * h, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX * w, toY * h, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX * w, toY * h, 0));
    }

    /**
     * Requires the newest dialog to be showing and to contain the view, so an older or dismissed
     * dialog is never returned.
     */
    private Dialog dialogWith(int view) throws Exception {
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(view) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void swipeMatchRewindTapAndProfile() throws Exception {
        TestHost.signIn("7700900001", "anna1234");
        open(28.6139, 77.209);
        // Three cards are expected, and the height check makes sure layout has happened before
        // touch scales by it.
        TestHost.waitFor(() -> stack.getChildCount() == 3 && stack.getTopView().getHeight() > 0);
        assertEquals(0, stack.getCurrentPosition());
        // A tap without movement on the right part of the card moves its photo pager to the next
        // photo; a tap on the left part moves it back.
        touch(0.8f, 0.3f, 0.8f, 0.3f);
        assertEquals(1, ((ViewPager) stack.getTopView().findViewById(R.id.viewPage)).getCurrentItem());
        touch(0.2f, 0.3f, 0.2f, 0.3f);
        assertEquals(0, ((ViewPager) stack.getTopView().findViewById(R.id.viewPage)).getCurrentItem());

        // The liked profile has liked back, so a match dialog opens. Confirming it goes to chat
        // with that user, and the stack has moved on to position 1.
        activity.findViewById(R.id.likeButton).performClick();
        Dialog match = dialogWith(R.id.firstUserImage);
        match.findViewById(R.id.confirmButton).performClick();
        Intent chat = TestHost.nextScreen(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u3", chat.getStringExtra("receiverId"));
        assertEquals(1, stack.getCurrentPosition());

        // Rewind returns the stack to position 0; the card is awaited back at the left padding
        // because touch acts on the top card where it stands.
        activity.findViewById(R.id.rewindButton).performClick();
        assertEquals(0, stack.getCurrentPosition());
        TestHost.waitFor(() -> stack.getTopView().getX() == stack.getPaddingLeft());
        // A drag from the middle to 0.6 card widths past the left edge counts as a swipe and moves
        // the stack to position 1.
        touch(0.5f, 0.5f, -0.6f, 0.5f);
        TestHost.waitFor(() -> stack.getCurrentPosition() == 1);

        // A tap near the bottom of the card opens that person's profile; any other started
        // activities are skipped until the profile is found.
        touch(0.5f, 0.9f, 0.5f, 0.9f);
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        while (!profile.intent.getComponent().getClassName().equals(ProfileActivity.class.getName())) {
            profile = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals("Dev", new JSONObject(profile.intent.getStringExtra("profileDetails")).getString("userName"));
        // Returning nope from the profile screen swipes the card, which moves the stack to
        // position 2.
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_OK, new Intent().putExtra("swipe", "nope"));
        TestHost.waitFor(() -> stack.getCurrentPosition() == 2);

        // A superlike on the last card shows the match dialog in its superliked form. With no
        // cards left, the home text reports that no one is near.
        activity.findViewById(R.id.superlikeButton).performClick();
        assertEquals(View.VISIBLE, dialogWith(R.id.firstUserImage).findViewById(R.id.superLikedLayout).getVisibility());
        TextView homeText = activity.findViewById(R.id.homeText);
        TestHost.waitFor(() -> homeText.getText().toString().equals(activity.getString(R.string.no_one_found_near)));
        assertEquals(0, stack.getChildCount());

        // The location sent earlier reaches the server: another account's first listed profile
        // shows a distance of 0.0.
        String dev = TestHost.token("9810000004", "dev12345");
        TestHost.waitFor(() -> TestHost.post("newmainScreen", new JSONObject().put("accessToken", dev))
                .getJSONArray("profile").getJSONObject(0).getString("distance").equals("0.0"));
    }

    @Test
    public void rewindOnFullStackKeepsOrderAndSwipesUseAllowances() throws Exception {
        // A fresh account, so its allowances start from the server's defaults; it is deleted at
        // the end because every test in the class shares the server.
        String token = TestHost.register("7700900999", "Rex", "rex12345");
        TestHost.signIn("7700900999", "rex12345");
        open(51.5, -0.1);
        TestHost.waitFor(() -> stack.getChildCount() == 3 && stack.getTopView().getHeight() > 0);
        AppSettings appSettings = new AppSettings(activity);
        activity.findViewById(R.id.likeButton).performClick();
        // One like lowers the stored remaining likes to "4".
        TestHost.waitFor(() -> appSettings.getLikesRemaing().equals("4"));
        assertEquals(3, stack.getChildCount());
        // Rewind brings the position back to 0 while the stack still holds three cards.
        activity.findViewById(R.id.rewindButton).performClick();
        assertEquals(3, stack.getChildCount());
        // Four nopes step through positions 0 to 3; after the last one no next position is
        // required, since 4 is past the list.
        for (int position = 0; position < 4; position++) {
            assertEquals(position, stack.getCurrentPosition());
            activity.findViewById(R.id.nopeButton).performClick();
            int next = position + 1;
            TestHost.waitFor(() -> stack.getCurrentPosition() == next || next == 4);
        }
        // Neither likes nor nopes used the superlike allowance, which stays at "1".
        assertEquals("1", appSettings.getSuperlikesRemaing());
        TestHost.post("accountdelete", new JSONObject().put("accessToken", token));
    }

    @Test
    public void locationUpdatesEndWhenThePagePauses() throws Exception {
        // Everyone but the first person is noped through the API beforehand, so the page shows a
        // single card.
        String token = TestHost.token("5550100003", "carla123");
        JSONArray people = TestHost.post("newmainScreen", new JSONObject().put("accessToken", token)).getJSONArray("profile");
        for (int i = 1; i < people.length(); i++) {
            TestHost.post("swipe", new JSONObject().put("accessToken", token)
                    .put("receiverID", people.getJSONObject(i).getString("id")).put("swipeType", "nope"));
        }
        TestHost.signIn("5550100003", "carla123");
        // The location manager has no last fix, so the page must ask for location updates.
        LocationManager manager = TestHost.placeDeviceWithoutFix();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        stack = activity.findViewById(R.id.swipeStack);
        // Permissions are granted only after setup, so a pause and resume lets the page register
        // again. Exactly one update listener must be present once the looper has settled.
        TestHost.allowPermissions(activity);
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());

        TestHost.waitFor(() -> stack.getChildCount() == 1);
        activity.findViewById(R.id.nopeButton).performClick();
        TextView homeText = activity.findViewById(R.id.homeText);
        TestHost.waitFor(() -> homeText.getText().toString().equals(activity.getString(R.string.no_one_found_near)));
        // Pausing after the last card is gone must remove the update listener.
        controller.pause();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
    }

    @Test
    public void usedUpLikesOfferGold() throws Exception {
        TestHost.signIn("7700900002", "ben12345");
        open(51.5, -0.1);
        TestHost.waitFor(() -> stack.getChildCount() > 0 && stack.getTopView().getHeight() > 0);
        AppSettings appSettings = new AppSettings(activity);
        // With likes set to zero locally, both the like button and a drag to 1.5 widths right open
        // the gold offer instead of swiping.
        appSettings.setLikesRemaing("0");
        activity.findViewById(R.id.likeButton).performClick();
        assertNotNull(dialogWith(R.id.goldFeatures));
        ShadowDialog.getLatestDialog().dismiss();
        touch(0.5f, 0.5f, 1.5f, 0.5f);
        assertNotNull(dialogWith(R.id.goldFeatures));
        // With superlikes also set to zero, the superlike button opens the offer too.
        appSettings.setSuperlikesRemaing("0");
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.superlikeButton).performClick();
        assertNotNull(dialogWith(R.id.goldFeatures));
        // The dragged card returns to its place and the position stays at 0, so no swipe was
        // spent.
        TestHost.waitFor(() -> stack.getTopView().getX() == stack.getPaddingLeft());
        assertEquals(0, stack.getCurrentPosition());
    }

    @Test
    public void deletedAccountReactivatesOrLogsOut() throws Exception {
        String token = TestHost.register("7700900888", "Del", "del12345");
        // The account is deleted on the server before login, so opening the home page must offer
        // reactivation; reactivating then loads cards.
        TestHost.post("accountdelete", new JSONObject().put("accessToken", token));
        TestHost.signIn("7700900888", "del12345");
        open(51.5, -0.1);
        dialogWith(R.id.reactivateButton).findViewById(R.id.reactivateButton).performClick();
        TestHost.waitFor(() -> stack.getChildCount() > 0);

        // Deleted again, cancelling the dialog logs out: the sign-in screen opens and the logged
        // flag becomes "false".
        TestHost.post("accountdelete", new JSONObject().put("accessToken", token));
        open(51.5, -0.1);
        dialogWith(R.id.cancelButton).findViewById(R.id.cancelButton).performClick();
        assertEquals(SplashActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        assertEquals("false", new AppSettings(activity).getIsLogged());
    }
}
