/*
 * Walks up to five screens, starting from SplashScreen. For each screen it idles the main looper
 * for 2.1 s, prints the screen's name and, when the screen has both a title pager and a
 * phone-number button, each page title and whether the button shows. It then builds whichever
 * activity that screen started next. It signs the package but starts no server, so one must
 * already be listening at tindo.server.
 */
package com.app.tindo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.tindo.Activity.SplashScreen;
import com.pyramidions.tindo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does: SplashScreen under Robolectric, against the server named by
 * -Dtindo.server (default http://127.0.0.1:3001/), and prints each screen it reaches by itself.
 * Not a test (surefire's default names leave it out); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before any activity is built, because the app reads this setting once.
        if (System.getProperty("tindo.server") == null) {
            System.setProperty("tindo.server", "http://127.0.0.1:3001/");
        }
        System.out.println("server: " + System.getProperty("tindo.server"));
        // Done before SplashScreen is built, so the package already carries a signature when the
        // app starts.
        TestHost.installSigned();
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Stops after five screens, or earlier when a screen starts nothing; the 2.1 s idle lets
        // tasks delayed by up to that long run first.
        for (int i = 0; i < 5 && screen != null; i++) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
            describe(screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Loads the next class by name and builds it with the same intent, so its extras reach
            // the new screen.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private void describe(Activity screen) throws Exception {
        View pager = screen.findViewById(R.id.viewPager);
        View phone = screen.findViewById(R.id.phoneNumber);
        // Only screens that have both a ViewPager viewPager and a phoneNumber view are described.
        if (!(pager instanceof ViewPager) || phone == null) {
            return;
        }
        // Keeps running the looper for at least one real second, so answers from the server reach
        // the screen before it is read.
        long settled = System.currentTimeMillis() + 1000;
        TestHost.waitFor(() -> System.currentTimeMillis() > settled);
        ViewPager viewPager = (ViewPager) pager;
        for (int page = 0; page < viewPager.getAdapter().getCount(); page++) {
            viewPager.setCurrentItem(page, false);
            shadowOf(getMainLooper()).idle();
            // Asked after the pager has shown this page, so the fragment's view exists for
            // findViewById.
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, page);
            TextView title = fragment.getView().findViewById(R.id.pageText);
            System.out.println("  title page " + (page + 1) + ": " + title.getText());
        }
        System.out.println("  phone number button: " + (phone.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
