/*
 * Shows the people who liked the current user in a two-column grid. The list is fetched once at
 * creation by posting the stored access token to SEE_LIKED_LIST and reading the "LikedPerson"
 * array from the reply.
 */
package com.app.tindo.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.tindo.Adapters.SuperLikesAdapter;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.pyramidions.tindo.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperLikesActivity extends AppCompatActivity {

    private static final String TAG = "SuperLikesActivity";
    private AppSettings appSettings;
    private RecyclerView recyclerView;
    private SuperLikesAdapter superLikesAdapter;
    private JSONArray mJsonArray;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_likes);
        appSettings = new AppSettings(this);
        recyclerView = (RecyclerView) findViewById(R.id.superLikesRv);
        // The back icon runs the same handling as the system Back button.
        ImageView back_image=(ImageView)findViewById(R.id.backIcon);
        loadList();

        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * A JSONException while building the body is only printed, and the request is still sent.
     */
    private void loadList() {
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", appSettings.getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is built in the reply callback, so the RecyclerView has no adapter or layout
        // manager until a non-empty list arrives.
        ApiCall.PostMethod(this, UrlHelper.SEE_LIKED_LIST, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                mJsonArray=result.optJSONArray("LikedPerson");
                // A missing or empty list hides the RecyclerView; the adapter and the two-column
                // grid are created only when there is at least one entry.
                if(mJsonArray == null || mJsonArray.length() == 0){
                    recyclerView.setVisibility(View.GONE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    superLikesAdapter = new SuperLikesAdapter(SuperLikesActivity.this, mJsonArray);
                    GridLayoutManager manager = new GridLayoutManager(SuperLikesActivity.this, 2);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(superLikesAdapter);
                }
            }
        });
    }
}
