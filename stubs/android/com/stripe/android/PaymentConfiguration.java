/*
 * Stand-in for Stripe's PaymentConfiguration (a billing service). It only keeps the key.
 */
package com.stripe.android;

public class PaymentConfiguration {
    private static String publishableKey;

    public static void init(String key) {
        publishableKey = key;
    }

    public static String getPublishableKey() {
        return publishableKey;
    }
}
