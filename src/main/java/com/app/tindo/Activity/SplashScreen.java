/*
 * Launcher splash that starts Crashlytics crash reporting, then either routes a notification tap
 * or, after a two-second delay, picks the next screen from the stored login state. Every intent
 * extra is copied into a JSON object. A non-empty object is treated as notification data and goes
 * to handleNotification, while an empty one starts the delayed check in initViews.
 */
package com.app.tindo.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.tindo.Helper.AppSettings;
import com.crashlytics.android.Crashlytics;
import com.pyramidions.tindo.R;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    ImageView heartIcon;
    AppSettings appSettings = new AppSettings(SplashScreen.this);
    private String TAG = SplashScreen.class.getSimpleName();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        JSONObject data = new JSONObject();
        try {
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    // Each extra is read with getString, so a non-string extra gives null, and
                    // JSONObject.put with a null value stores no entry.
                    String value = getIntent().getExtras().getString(key);
                    try {
                        data.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (data.length() == 0) {
                initViews();
            } else {
                handleNotification(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A notification_type of "chat" opens ChatActivity for sender_id with type "push", and "match"
     * opens MainActivity with tab "1". Any other type, including a missing one, opens MainActivity
     * with type "success". This activity is not finished here.
     */
    private void handleNotification(JSONObject data) {
        Intent intent;
        if (data.optString("notification_type").equalsIgnoreCase("chat")) {
            intent = new Intent(SplashScreen.this, ChatActivity.class);
            intent.putExtra("type", "push");
            intent.putExtra("receiverId", data.optString("sender_id"));
        } else if (data.optString("notification_type").equalsIgnoreCase("match")) {
            intent = new Intent(SplashScreen.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tab", "1");
        } else {
            intent = new Intent(SplashScreen.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", "success");
        }
        startActivity(intent);
    }

    private void initViews() {
        int SPLASH_TIME_OUT = 2000;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // isLogged is "true" only after SplashActivity has stored a profile; both branches
                // finish this activity, so Back does not return to the splash.
                if (appSettings.getIsLogged().equalsIgnoreCase("true")) {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    i.putExtra("tab", "0");
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(SplashScreen.this, SplashActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay opens neither screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
