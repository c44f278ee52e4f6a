/*
 * Checks that one country row shows the name and the code, with the code wrapped in parentheses.
 */
package com.app.tindo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.tindo.Adapters.CountryCodeAdapter;
import com.pyramidions.tindo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Each country row shows the name and the code in parentheses. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeAdapterTest {

    @Test
    public void rowShowsNameAndCodeInParentheses() {
        // The codes and the names come in two lists in the same order, so index 1 pairs "+91" with
        // "India".
        CountryCodeAdapter adapter = new CountryCodeAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("+44", "+91")), new ArrayList<>(Arrays.asList("United Kingdom", "India")));
        // Row 1 is inflated without a recycled view, inside a plain parent.
        View row = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(2, adapter.getCount());
        assertEquals("India", ((TextView) row.findViewById(R.id.countryName)).getText().toString());
        assertEquals("(+91)", ((TextView) row.findViewById(R.id.countryCode)).getText().toString());
    }
}
