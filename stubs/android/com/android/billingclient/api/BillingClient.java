/*
 * Stand-in for Google Play billing (a billing service). It answers unpaid: there are no
 * purchases and a purchase flow ends cancelled. Only a test's own call to markPurchased can
 * make a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public static class Purchase {
        private final String sku;
        private final String purchaseToken;

        Purchase(String sku, String purchaseToken) {
            this.sku = sku;
            this.purchaseToken = purchaseToken;
        }

        public String getSku() {
            return sku;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }

    private static Purchase marked;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store holds this purchase from now on (null: none). */
    public static void markPurchased(String sku, String purchaseToken) {
        marked = sku == null ? null : new Purchase(sku, purchaseToken);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always reports OK on the main looper, unlike Play billing, which binds to the
                // Play Store service and can report failure.
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public List<Purchase> queryPurchases() {
        return marked == null ? new ArrayList<Purchase>() : Collections.singletonList(marked);
    }

    public void launchBillingFlow(Activity activity, String sku) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignores the activity and sku and shows nothing, unlike Play billing, which opens
                // its purchase screen.
                if (marked == null) {
                    listener.onPurchasesUpdated(USER_CANCELED, null);
                } else {
                    listener.onPurchasesUpdated(OK, queryPurchases());
                }
            }
        });
    }
}
