/*
 * Checks the launch screen's delayed hand-off: nothing has started at 1.9 seconds, and by 2.1
 * seconds the next screen has started and the launch screen is finishing. Without a stored login,
 * the next screen is the sign-in pager. With the logged flag set to "true", it is the main screen
 * on tab "0".
 */
package com.app.tindo;

import android.content.Intent;

import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Activity.SplashActivity;
import com.app.tindo.Activity.SplashScreen;
import com.app.tindo.Helper.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash opens the login pager, or the main screen when the user is logged in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The single-element array hands the built activity back to the caller along with the intent.
     * Idling 1900 ms and then 200 ms brackets the delay: a 2000 ms delay has started nothing at
     * the first check and has fired by the second.
     */
    private Intent launchAndWait(SplashScreen[] splash) {
        splash[0] = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash[0]).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash[0]).getNextStartedActivity();
    }

    @Test
    public void notLoggedInOpensLoginAfterTwoSeconds() {
        SplashScreen[] splash = new SplashScreen[1];
        Intent next = launchAndWait(splash);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
    }

    @Test
    public void loggedInOpensMainOnFirstTab() {
        // The flag is set before the launch screen is built, so it is already stored when that
        // screen picks its target.
        new AppSettings(RuntimeEnvironment.getApplication()).setIsLogged("true");
        SplashScreen[] splash = new SplashScreen[1];
        Intent next = launchAndWait(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("tab"));
        assertTrue(splash[0].isFinishing());
    }
}
