/*
 * Groups static UI and file helpers with an instance part for the gold subscription. The instance
 * keeps at most one gold dialog. Its subscribe button calls initGooglePay, whose billing callbacks
 * hand each purchase to sendPurchase. sendPurchase posts the purchase to the server and, on
 * success, stores the returned subscription as the user type and closes the dialog.
 */
package com.app.tindo.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.app.tindo.ImageCompressor.Compressor;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.pyramidions.tindo.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class Utils {
    /**
     * This product id is what launchBillingFlow is asked to buy when a purchase starts.
     */
    public static final String GOLD_PRODUCT_ID = "tindo_gold_monthly";
    private static final String TAG = "Utils";
    private final Context context;
    /**
     * The gold dialog this instance shows; it is null when none is open.
     */
    private Dialog goldDialog;

    public Utils(Context context) {
        this.context = context;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token, so the keyboard still
        // closes.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null service or a null view makes this do nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when the GPS or the network provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so the result is true even when only the network provider is
        // on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is false before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void show(Context context) {
        MyProgressDialog.show(context);
    }

    public static void dismiss(Context context) {
        MyProgressDialog.dismiss();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /** The picture as a JPEG of at most 1024 px in the cache folder; the original if that fails. */
    public static File getCompressedFile(Context context, File file) {
        try {
            return new Compressor(context).compressToFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return file;
        }
    }

    /** The file path of a file: or content: Uri. */
    public static String getRealPathFromUriNew(Context context, Uri uri) {
        // A file: Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are queried for the media DATA column, and the first row's value is taken
        // as the path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // With no row, or no cursor at all, the Uri's own path part is returned instead.
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    /** The gold upsell: the gold features and a subscribe button that starts the purchase. */
    public void showGoogleGold(final Activity activity) {
        // Closing any earlier dialog first keeps only one open per Utils instance.
        dismissGoldLayout();
        goldDialog = new Dialog(activity);
        goldDialog.setContentView(R.layout.gold_layout);
        goldDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = goldDialog.getWindow();
        // The dialog spans the full screen width and is only as tall as the feature list.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout features = (LinearLayout) goldDialog.findViewById(R.id.goldFeatures);
        // Each pair is a feature title and its detail string, shown as two lines of one TextView.
        int[][] lines = {
                {R.string.swipe_around_the, R.string.passport_to},
                {R.string.get_free, R.string.skip_the_line},
                {R.string.choose_who_sees_you, R.string.only_be_shown},
                {R.string.control_your_profile, R.string.limit_what_others},
                {R.string.unlimited_likes, R.string.swipe_right_as},
                {R.string.unlimited_rewinds, R.string.go_back_and},
                {R.string.turn_off, R.string.have_fun}};
        for (int[] line : lines) {
            TextView feature = new TextView(activity);
            feature.setText(activity.getString(line[0]) + "\n" + activity.getString(line[1]));
            // These padding values are in pixels, not dp.
            feature.setPadding(0, 8, 0, 8);
            features.addView(feature);
        }
        goldDialog.findViewById(R.id.subscribeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkOnly false starts a new purchase instead of looking up ones already made.
                initGooglePay(activity, false);
            }
        });
        goldDialog.findViewById(R.id.noThanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissGoldLayout();
            }
        });
        goldDialog.show();
    }

    public void dismissGoldLayout() {
        if (goldDialog != null && goldDialog.isShowing()) {
            goldDialog.dismiss();
        }
        goldDialog = null;
    }

    /**
     * Connects to the store. checkOnly looks for a purchase already made; otherwise the gold
     * purchase flow starts. A purchase is sent to the server, whose answer sets the user type.
     */
    public void initGooglePay(final Activity activity, final boolean checkOnly) {
        // A new client is made per call; its purchase listener receives the result of
        // launchBillingFlow.
        final BillingClient billingClient = new BillingClient(activity, new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<BillingClient.Purchase> purchases) {
                // Every purchase in a successful update is sent; any other code, or a null list,
                // is only logged.
                if (responseCode == BillingClient.OK && purchases != null) {
                    for (BillingClient.Purchase purchase : purchases) {
                        sendPurchase(activity, purchase);
                    }
                } else {
                    Log.d(TAG, "onPurchasesUpdated: no purchase, code " + responseCode);
                }
            }
        });
        billingClient.startConnection(new BillingClient.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup ends the flow without any message to the user.
                if (responseCode != BillingClient.OK) {
                    return;
                }
                if (checkOnly) {
                    // Each purchase already owned is sent to the server again, and the answer
                    // refreshes the stored user type.
                    for (BillingClient.Purchase purchase : billingClient.queryPurchases()) {
                        sendPurchase(activity, purchase);
                    }
                } else {
                    billingClient.launchBillingFlow(activity, GOLD_PRODUCT_ID);
                }
            }
        });
    }

    private void sendPurchase(final Activity activity, BillingClient.Purchase purchase) {
        // The access token is read from the preferences at send time.
        final AppSettings appSettings = new AppSettings(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", appSettings.getAccessToken());
            jsonObject.put("productId", purchase.getSku());
            jsonObject.put("purchaseToken", purchase.getPurchaseToken());
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        ApiCall.PostMethodNoProgress(activity, UrlHelper.GOOGLE_PAY, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The user type becomes the server's subscription field, or empty if that field is
                // missing.
                appSettings.setUserType(result.optString("subscription"));
                // The dialog is closed on this Utils instance, which opened it when the purchase
                // started from showGoogleGold.
                dismissGoldLayout();
                toast(activity, activity.getString(R.string.payment_successs));
            }
        });
    }
}
