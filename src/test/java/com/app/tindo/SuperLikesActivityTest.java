/*
 * Signs in a seed user whose likers the server holds, opens SuperLikesActivity, and waits until
 * its grid shows two entries in two columns, the first named Carla. It then signs in a seed user
 * with no likers and waits until the list is hidden.
 */
package com.app.tindo;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.tindo.Activity.SuperLikesActivity;
import com.pyramidions.tindo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Who liked the user, in a two-column grid; the list is hidden when nobody did. */
@RunWith(RobolectricTestRunner.class)
public class SuperLikesActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHost.restart();
    }

    @Test
    public void likersInGridOrListHidden() throws Exception {
        TestHost.signIn("7700900001", "anna1234");
        SuperLikesActivity activity = Robolectric.buildActivity(SuperLikesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.superLikesRv);
        // The list fills only after the server answers, so this polls for up to 15 s until the
        // adapter is set and two rows are laid out.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.userName)).getText().toString().startsWith("Carla, "));

        // Overwrites the stored session, so the second activity loads as this other user.
        TestHost.signIn("9810000004", "dev12345");
        SuperLikesActivity nobody = Robolectric.buildActivity(SuperLikesActivity.class).setup().get();
        TestHost.waitFor(() -> nobody.findViewById(R.id.superLikesRv).getVisibility() == View.GONE);
    }
}
