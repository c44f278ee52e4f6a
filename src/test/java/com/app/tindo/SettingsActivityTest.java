/*
 * Runs SettingsActivity with Geocoder replaced by GeocodingService, so place suggestions come from
 * one known place instead of the device. Typing in the place field fills the suggestion list, and
 * picking a suggestion adds it to the saved locations. The "my location" row and the saved rows
 * form a single selection, tracked in the static SettingsActivity.selectedLocationId. Saving is
 * checked twice: in the stored settings and by asking the server for the settings again.
 */
package com.app.tindo;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.app.tindo.Activity.SettingsActivity;
import com.app.tindo.Activity.SplashActivity;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: saved places and suggestions, the two switches, save, links, log out and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.GeocodingService.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    /** The device's geocoding service: it knows one place. */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Any prefix of "paris" matches, ignoring case: "Par" becomes "par", which passes;
            // other text gets an empty list.
            if (!"paris".startsWith(name.toLowerCase(Locale.ROOT))) {
                return Collections.emptyList();
            }
            Address paris = new Address(Locale.FRANCE);
            paris.setLocality("Paris");
            // The detail view shows what follows the first comma, leading space kept: "
            // Ile-de-France, France".
            paris.setAddressLine(0, "Paris, Ile-de-France, France");
            paris.setLatitude(48.8566);
            paris.setLongitude(2.3522);
            return Collections.singletonList(paris);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void placesSwitchesAndSave() throws Exception {
        String token = TestHost.signIn("5550100003", "carla123");
        open();
        Switch dontShowAge = activity.findViewById(R.id.dontShowAgeSwitch);
        // This account has its age hidden on the server, so the switch is checked once the
        // settings arrive.
        TestHost.waitFor(dontShowAge::isChecked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myLocationSelected).getVisibility());

        ((EditText) activity.findViewById(R.id.addPlaceText)).setText("Par");
        ListView places = activity.findViewById(R.id.placesList);
        TestHost.waitFor(() -> places.getVisibility() == View.VISIBLE && places.getChildCount() == 1);
        assertEquals("Paris", ((TextView) places.getChildAt(0).findViewById(R.id.place_name)).getText().toString());
        assertEquals(" Ile-de-France, France", ((TextView) places.getChildAt(0).findViewById(R.id.place_detail)).getText().toString());
        places.performItemClick(places.getChildAt(0), 0, 0);
        RecyclerView saved = activity.findViewById(R.id.locationsRv);
        TestHost.waitFor(() -> saved.getAdapter().getItemCount() == 1 && saved.getChildCount() == 1);
        // Picking the place makes it the selected location, so the my-location mark is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.myLocationSelected).getVisibility());

        activity.findViewById(R.id.myLocationLayout).performClick();
        // Selecting my location clears selectedLocationId to the empty string.
        assertEquals("", SettingsActivity.selectedLocationId);
        TestHost.waitFor(() -> saved.getChildAt(0).findViewById(R.id.isSelected).getVisibility() == View.INVISIBLE);
        saved.getChildAt(0).performClick();
        // Clicking the saved row makes it the selection again, so a non-empty id is stored.
        assertTrue(SettingsActivity.selectedLocationId.length() > 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.myLocationSelected).getVisibility());

        ((Switch) activity.findViewById(R.id.hideDistanceSwitch)).setChecked(true);
        dontShowAge.setChecked(false);
        activity.findViewById(R.id.saveButton).performClick();
        TestHost.waitFor(activity::isFinishing);
        AppSettings appSettings = new AppSettings(activity);
        // The switches are stored as strings: "1" for hide distance turned on, "0" for the age
        // switch turned off.
        assertEquals("1", appSettings.getShowDistance());
        assertEquals("0", appSettings.getShowAge());
        JSONObject settings = TestHost.post("settingRequest", new JSONObject().put("accessToken", token));
        assertEquals("1", settings.getString("makeDistanceInvisible"));
        // The server keeps the saved place marked with isSelected "1".
        assertEquals("1", settings.getJSONArray("locations").getJSONObject(0).getString("isSelected"));
    }

    @Test
    public void linksLogOutAndDelete() throws Exception {
        String token = TestHost.signIn("7700900002", "ben12345");
        open();
        activity.findViewById(R.id.privacyPolicy).performClick();
        // Each link starts a screen whose data is the matching UrlHelper address.
        assertEquals(UrlHelper.PRIVACY_POLICY, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.helpSupport).performClick();
        assertEquals(UrlHelper.HELP_SUPPORT, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.logoutButton).performClick();
        Intent splash = TestHost.nextScreen(activity);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("false", new AppSettings(activity).getIsLogged());
        // After logging out, the old token is refused: viewProfile answers with error "true".
        assertEquals("true", TestHost.post("viewProfile", new JSONObject().put("accessToken", token)).getString("error"));

        TestHost.signIn("7700900002", "ben12345");
        open();
        activity.findViewById(R.id.deleteAccountButton).performClick();
        assertEquals(SplashActivity.class.getName(), TestHost.nextScreen(activity).getComponent().getClassName());
        // After deletion, even a token obtained again for the same account is refused by
        // newmainScreen.
        assertEquals("true", TestHost.post("newmainScreen", new JSONObject()
                .put("accessToken", TestHost.token("7700900002", "ben12345"))).getString("error"));
    }
}
