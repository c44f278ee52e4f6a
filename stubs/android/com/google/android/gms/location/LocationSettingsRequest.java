/*
 * Stand-in for Google Play services location (the real one needs the Play services app on a
 * device). It is backed by the platform LocationManager.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        /**
         * Requests are dropped; the settings check ignores them.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
