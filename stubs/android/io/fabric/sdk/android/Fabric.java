/*
 * Stand-in for Fabric (crash reporting; not served by the registries). It keeps nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static class Kit {
    }

    /**
     * Starts none of the kits.
     */
    public static void with(Context context, Kit... kits) {
    }
}
