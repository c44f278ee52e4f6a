/*
 * Opens the gold offer dialog over the main screen and presses subscribe twice. The first press
 * happens while the billing library reports no purchase, and the second after a purchase is
 * marked. The first press must leave the user basic both locally and on the server. The second
 * must close the dialog, show the payment toast, store the gold type and raise the like count that
 * the server reports.
 */
package com.app.tindo;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.app.tindo.Activity.MainActivity;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.Utils;
import com.pyramidions.tindo.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The gold upsell; the store answers unpaid unless a purchase is made, which makes the user gold. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    /**
     * Clears the marked purchase after each test, so later tests see an unpaid store again.
     */
    @After
    public void noPurchase() {
        BillingClient.markPurchased(null, null);
    }

    @Test
    public void unpaidChangesNothingPurchaseMakesGold() throws Exception {
        String token = TestHost.signIn("5550100003", "carla123");
        // A location is placed before the main screen is built, since that screen loads data on
        // setup.
        TestHost.placeDevice(40.7, -74.0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        AppSettings appSettings = new AppSettings(activity);
        // The about text is filled by the main screen's profile load; waiting on it keeps the
        // offer from opening before that data is stored.
        TestHost.waitFor(() -> appSettings.getAboutUs().length() > 0);

        new Utils(activity).showGoogleGold(activity);
        Dialog gold = ShadowDialog.getLatestDialog();
        // Seven feature rows are expected in the offer.
        assertEquals(7, ((LinearLayout) gold.findViewById(R.id.goldFeatures)).getChildCount());
        gold.findViewById(R.id.subscribeButton).performClick();
        TestHost.waitFor(() -> true);
        assertEquals("basic", appSettings.getUserType());
        assertEquals("basic", TestHost.post("viewProfile", new JSONObject().put("accessToken", token))
                .getJSONArray("results").getJSONObject(0).getString("subscription"));

        // From here on, the billing library reports this product as bought under this purchase
        // token.
        BillingClient.markPurchased(Utils.GOLD_PRODUCT_ID, "purchase-1");
        gold.findViewById(R.id.subscribeButton).performClick();
        TestHost.waitFor(() -> appSettings.getUserType().equals("gold"));
        assertFalse(gold.isShowing());
        assertEquals(activity.getString(R.string.payment_successs), ShadowToast.getTextOfLatestToast());
        // Once the account is gold, the server reports a like count of 1000, compared here as a
        // string.
        assertEquals("1000", TestHost.post("newmainScreen", new JSONObject().put("accessToken", token)).getString("Likecount"));
    }
}
