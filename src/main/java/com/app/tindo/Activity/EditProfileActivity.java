/*
 * Fills a profile form from AppSettings and keeps a six-slot photo grid. An empty slot leads to
 * the gallery, then a square crop, then UploadImage, which compresses and uploads the file and
 * passes the returned URL to changeImage with INSERT_IMAGE. The cross on a filled slot calls
 * changeImage with DELETE_IMAGE. changeImage stores the images list from the server's answer and
 * redraws the grid, so the grid follows the latest answer. Done posts the text fields and gender
 * through editProfile, copies the returned profile into AppSettings and finishes.
 */
package com.app.tindo.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;
import com.soundcloud.android.crop.Crop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

/**
 * Edits the profile: up to six photos (an empty slot adds one, the cross deletes one), about,
 * job title, company, school and gender. Done saves and finishes with RESULT_OK.
 */
public class EditProfileActivity extends AppCompatActivity {
    /**
     * The grid always has exactly this many slots; stored images past the sixth are not shown.
     */
    private static final int MAX_PHOTOS = 6;
    /**
     * Separates the gallery result from Crop.REQUEST_CROP in onActivityResult.
     */
    private static final int PICK_IMAGE = 100;
    GridLayout photosLayout;
    EditText aboutText, jobTitleText, companyText, schoolText;
    RadioButton maleButton, femaleButton;
    AppSettings appSettings = new AppSettings(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        photosLayout = (GridLayout) findViewById(R.id.photosLayout);
        aboutText = (EditText) findViewById(R.id.aboutText);
        jobTitleText = (EditText) findViewById(R.id.jobTitleText);
        companyText = (EditText) findViewById(R.id.companyText);
        schoolText = (EditText) findViewById(R.id.schoolText);
        maleButton = (RadioButton) findViewById(R.id.maleButton);
        femaleButton = (RadioButton) findViewById(R.id.femaleButton);

        aboutText.setText(appSettings.getAboutUs());
        jobTitleText.setText(appSettings.getJobTitle());
        companyText.setText(appSettings.getCompany());
        schoolText.setText(appSettings.getCollege());
        // Gender is stored as the localized string; any other value, including empty, checks the
        // male button.
        if (appSettings.getGender().equalsIgnoreCase(getString(R.string.female_text))) {
            femaleButton.setChecked(true);
        } else {
            maleButton.setChecked(true);
        }
        showPhotos();

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    editProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPhotos() {
        // The grid is cleared first because showPhotos runs again after every change and would
        // otherwise add six more slots.
        photosLayout.removeAllViews();
        JSONArray images = appSettings.getImagesArray();
        for (int i = 0; i < MAX_PHOTOS; i++) {
            View slot = LayoutInflater.from(this).inflate(R.layout.item_photo_slot, photosLayout, false);
            ImageView photo = (ImageView) slot.findViewById(R.id.photo);
            ImageView deletePhoto = (ImageView) slot.findViewById(R.id.deletePhoto);
            // Slot i holds a photo when i is below the image count, e.g. with 2 images slots 0 and
            // 1 show photos with a cross, and slots 2 to 5 act as pickers.
            if (i < images.length()) {
                // Each delete listener captures its own slot's URL, and that URL is the one sent
                // to the server.
                final String imageUrl = images.optJSONObject(i).optString("imageURL");
                Glide.with(this).load(imageUrl).placeholder(R.drawable.ic_loading_text).error(R.drawable.ic_broken_image).into(photo);
                deletePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeImage(UrlHelper.DELETE_IMAGE, imageUrl);
                    }
                });
            } else {
                // An empty slot has nothing to delete, so its cross is hidden and a tap opens the
                // gallery instead.
                deletePhoto.setVisibility(View.GONE);
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                    }
                });
            }
            photosLayout.addView(slot);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops return here with nothing done.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_IMAGE && data.getData() != null) {
            // A timestamped cache file gives each crop its own destination, so one crop does not
            // overwrite another.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
            // The crop result comes back to this method under Crop.REQUEST_CROP.
            Crop.of(data.getData(), destination).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // The cropped URI is turned into a file path before the upload task starts.
            new UploadImage(new File(Utils.getRealPathFromUriNew(this, Crop.getOutput(data)))).execute();
        }
    }

    /** Compresses and uploads the cropped picture, then adds it to the profile. */
    private class UploadImage extends AsyncTask<Void, Void, String> {
        private final File picture;
        private String imageUrl;

        UploadImage(File picture) {
            this.picture = picture;
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator shown here is dismissed in onPostExecute on both outcomes.
            Utils.show(EditProfileActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            File compressed = Utils.getCompressedFile(EditProfileActivity.this, picture);
            ApiCall.uploadImage(compressed, EditProfileActivity.this, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // A missing "URL" field gives null, which onPostExecute reports as a failed
                    // upload.
                    imageUrl = result.optString("URL", null);
                }
            });
            return imageUrl;
        }

        @Override
        protected void onPostExecute(String url) {
            Utils.dismiss(EditProfileActivity.this);
            if (url == null) {
                // A null URL shows the failure toast and leaves the photos unchanged.
                Toast.makeText(EditProfileActivity.this, R.string.image_failed, Toast.LENGTH_SHORT).show();
            } else {
                changeImage(UrlHelper.INSERT_IMAGE, url);
            }
        }
    }

    /** Inserts or deletes one photo and shows the photos the server answers. */
    private void changeImage(String url, String imageUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", appSettings.getAccessToken());
            jsonObject.put("imageURL", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiCall.PostMethodHeaders(this, url, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing images list is treated as empty. The first image becomes the user
                // image URL, or "" when there are none.
                JSONArray images = result.optJSONArray("images") == null ? new JSONArray() : result.optJSONArray("images");
                appSettings.setImagesArray(images);
                appSettings.setUserImageUrl(images.length() > 0 ? images.optJSONObject(0).optString("imageURL") : "");
                showPhotos();
            }
        });
    }

    private void editProfile() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());
        jsonObject.put("aboutUser", aboutText.getText().toString().trim());
        jsonObject.put("jobTitle", jobTitleText.getText().toString().trim());
        jsonObject.put("company", companyText.getText().toString().trim());
        jsonObject.put("school", schoolText.getText().toString().trim());
        // Gender is sent as the same localized string that onCreate compares against.
        jsonObject.put("gender", getString(femaleButton.isChecked() ? R.string.female_text : R.string.male_text));
        ApiCall.PostMethodHeaders(this, UrlHelper.EDIT_PROFILE, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The saved profile is read from the first element of the "results" array.
                JSONObject profile = result.optJSONArray("results").optJSONObject(0);
                appSettings.setAboutUs(profile.optString("aboutUser"));
                appSettings.setJobTitle(profile.optString("jobTitle"));
                appSettings.setCompany(profile.optString("company"));
                appSettings.setCollege(profile.optString("school"));
                appSettings.setGender(profile.optString("gender"));
                // Stores the returned images, so the grid and AppSettings match what the server
                // holds.
                appSettings.setImagesArray(profile.optJSONArray("images"));
                // RESULT_OK tells the caller that the profile was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
