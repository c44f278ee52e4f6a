/*
 * Stand-in for Google Play services location (the real one needs the Play services app on a
 * device). It is backed by the platform LocationManager.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
