/*
 * Checks the sign-in screen's title pager and the flags it takes from the server. The adapter and
 * the indicator both have four pages, and once the free count from the server reaches 5 the
 * phone-number option is visible. The pager turns one page every three seconds and wraps from the
 * last page to the first. It stops turning once the activity is destroyed.
 */
package com.app.tindo;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.tindo.Activity.SplashActivity;
import com.app.tindo.Helper.SharedPreference;
import com.pyramidions.tindo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import me.relex.circleindicator.CircleIndicator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login landing pages through its four titles and applies the server's flags. */
@RunWith(RobolectricTestRunner.class)
public class LoginLandingTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void titlePagesTurnAndFlagsApply() throws Exception {
        TestHost.installSigned();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        CircleIndicator indicator = activity.findViewById(R.id.indicator);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, indicator.getChildCount());

        // The free count is stored from the server's answer, so waiting on it shows the flags have
        // been applied before visibility is checked.
        TestHost.waitFor(() -> SharedPreference.getTotalFreeCount(activity) == 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phoneNumber).getVisibility());

        // Four turns test the wrap: starting at 0, the pages go 1, 2, 3 and then back to 0, as
        // (before + 1) % 4.
        for (int i = 0; i < 4; i++) {
            int before = pager.getCurrentItem();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals((before + 1) % 4, pager.getCurrentItem());
        }
        // After destroy, three more seconds leave the page unchanged, so nothing turns the pager
        // any longer.
        controller.pause().stop().destroy();
        int shown = pager.getCurrentItem();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, pager.getCurrentItem());
    }
}
