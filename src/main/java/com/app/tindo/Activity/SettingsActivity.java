/*
 * Loads discovery settings from GET_SETTINGS into two switches and a list of saved places. The
 * chosen place is held in the static selectedLocationId, where "" stands for the current location.
 * Typing in the place field runs Geocoder lookups on a background thread and shows up to five
 * matches. Choosing a match posts it to ADD_ADDRESS and redraws the list from the locations the
 * server returns. Save posts the switches, the preferred countries and the chosen place, stores
 * them locally and finishes; logout and delete post the token, then restart at SplashActivity in a
 * fresh task.
 */
package com.app.tindo.Activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.app.tindo.Adapters.AutoCompleteAdapter;
import com.app.tindo.Adapters.LocationListAdapter;
import com.app.tindo.Autocomplete.PlaceAutoComplete;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.pyramidions.tindo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovery settings (the saved places, age and distance switches), account actions and links.
 */
public class SettingsActivity extends AppCompatActivity {
    /** The chosen saved place's id; "" when the current location is used. */
    public static String selectedLocationId = "";
    /**
     * Set in onCreate and cleared in onDestroy only while it is still this instance, so the static
     * clearMyLocation reaches the live screen or does nothing.
     */
    private static SettingsActivity current;

    AppSettings appSettings = new AppSettings(this);
    RecyclerView locationsRv;
    LocationListAdapter locationListAdapter;
    ImageView myLocationSelected;
    EditText addPlaceText;
    ListView placesList;
    Switch dontShowAgeSwitch, hideDistanceSwitch;
    /**
     * Taken from loadSettings and sent back unchanged by saveSettings; nothing on this screen
     * edits it.
     */
    String preferredCountries = "";
    /**
     * Parallel to the rows of placesList: row position i picks addresses.get(i).
     */
    final List<Address> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        current = this;
        locationsRv = (RecyclerView) findViewById(R.id.locationsRv);
        locationsRv.setLayoutManager(new LinearLayoutManager(this));
        myLocationSelected = (ImageView) findViewById(R.id.myLocationSelected);
        addPlaceText = (EditText) findViewById(R.id.addPlaceText);
        placesList = (ListView) findViewById(R.id.placesList);
        dontShowAgeSwitch = (Switch) findViewById(R.id.dontShowAgeSwitch);
        hideDistanceSwitch = (Switch) findViewById(R.id.hideDistanceSwitch);
        initListeners();
        try {
            loadSettings();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Un-marks the current location row, once a saved place is chosen. */
    public static void clearMyLocation() {
        if (current != null) {
            current.myLocationSelected.setVisibility(View.INVISIBLE);
        }
    }

    private void initListeners() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.myLocationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the current location sets the id to "" and refreshes the adapter so
                // that no saved place stays marked.
                selectedLocationId = "";
                myLocationSelected.setVisibility(View.VISIBLE);
                try {
                    // The adapter is null until loadSettings has answered.
                    if (locationListAdapter != null) {
                        locationListAdapter.refreshAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        addPlaceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a lookup; findPlaces itself decides whether the text is long
                // enough.
                findPlaces(s.toString().trim());
            }
        });
        placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked row's position indexes the address list that showPlaces filled
                    // in step with the rows.
                    addPlace(addresses.get(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveSettings();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSession(UrlHelper.LOG_OUT);
            }
        });
        findViewById(R.id.deleteAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSession(UrlHelper.DELETE_ACCCOUNT);
            }
        });
        findViewById(R.id.privacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.PRIVACY_POLICY)));
            }
        });
        findViewById(R.id.helpSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.HELP_SUPPORT)));
            }
        });
    }

    /**
     * Every request on this screen starts from a body holding only the access token.
     */
    private JSONObject tokenObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());
        return jsonObject;
    }

    private void loadSettings() throws JSONException {
        ApiCall.PostMethodHeaders(this, UrlHelper.GET_SETTINGS, tokenObject(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The server sends the flags as strings: "1" turns a switch on, and any other
                // value, including a missing one, turns it off.
                dontShowAgeSwitch.setChecked(result.optString("dontShowAge").equals("1"));
                hideDistanceSwitch.setChecked(result.optString("makeDistanceInvisible").equals("1"));
                preferredCountries = result.optString("preferredCountries");
                showLocations(result.optJSONArray("locations"));
            }
        });
    }

    private void showLocations(JSONArray locations) {
        if (locations == null) {
            locations = new JSONArray();
        }
        // The id is reset, then set to the last row flagged "1". With no flagged row it stays "",
        // and the current-location row is marked instead.
        selectedLocationId = "";
        for (int i = 0; i < locations.length(); i++) {
            if (locations.optJSONObject(i).optString("isSelected").equals("1")) {
                selectedLocationId = locations.optJSONObject(i).optString("id");
            }
        }
        myLocationSelected.setVisibility(selectedLocationId.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        locationListAdapter = new LocationListAdapter(locations, this);
        locationsRv.setAdapter(locationListAdapter);
    }

    /** Looks the typed text up with the platform Geocoder, off the main thread. */
    private void findPlaces(final String text) {
        // Text under two characters, or no Geocoder backend, hides the suggestions and skips the
        // lookup, e.g. "P" hides the list and "Pa" searches.
        if (text.length() < 2 || !Geocoder.isPresent()) {
            placesList.setVisibility(View.GONE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = new ArrayList<>();
                try {
                    // Asks for at most five matches; any failure leaves the list empty, which
                    // hides the suggestions.
                    found = new Geocoder(SettingsActivity.this).getFromLocationName(text, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<Address> results = found;
                // Results go back to the main thread because showPlaces touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaces(results);
                    }
                });
            }
        }).start();
    }

    private void showPlaces(List<Address> found) {
        // addresses and places are rebuilt together so their indices stay aligned.
        addresses.clear();
        List<PlaceAutoComplete> places = new ArrayList<>();
        for (Address address : found) {
            addresses.add(address);
            // Each suggestion's id is its row index as a string: "0", "1" and so on.
            places.add(new PlaceAutoComplete(String.valueOf(places.size()), describe(address)));
        }
        placesList.setAdapter(new AutoCompleteAdapter(this, places, this));
        placesList.setVisibility(places.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static String describe(Address address) {
        StringBuilder description = new StringBuilder();
        // Joins the address lines with ", ", e.g. lines "10 Main St" and "Springfield" give "10
        // Main St, Springfield". An address with no lines falls back to locality and country name.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            description.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
        }
        return description.length() > 0 ? description.toString() : address.getLocality() + ", " + address.getCountryName();
    }

    private void addPlace(Address address) throws JSONException {
        JSONObject jsonObject = tokenObject();
        String description = describe(address);
        // Uses the locality when there is one, otherwise the text before the first comma of the
        // description, e.g. "10 Main St".
        jsonObject.put("cityname", address.getLocality() != null ? address.getLocality() : description.split(",")[0]);
        jsonObject.put("address", description);
        // Coordinates are sent as strings.
        jsonObject.put("latitude", String.valueOf(address.getLatitude()));
        jsonObject.put("longitude", String.valueOf(address.getLongitude()));
        ApiCall.PostMethodHeaders(this, UrlHelper.ADD_ADDRESS, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Clearing the field also fires afterTextChanged with "", which hides the
                // suggestions on its own.
                addPlaceText.setText("");
                placesList.setVisibility(View.GONE);
                showLocations(result.optJSONArray("locations"));
            }
        });
    }

    private void saveSettings() throws JSONException {
        // Flags are sent as "1" or "0"; they are final so the callback stores exactly the values
        // that were sent.
        final String dontShowAge = dontShowAgeSwitch.isChecked() ? "1" : "0";
        final String makeDistanceInvisible = hideDistanceSwitch.isChecked() ? "1" : "0";
        JSONObject jsonObject = tokenObject();
        jsonObject.put("dontShowAge", dontShowAge);
        jsonObject.put("makeDistanceInvisible", makeDistanceInvisible);
        jsonObject.put("preferredCountries", preferredCountries);
        // "" asks the server to use the current location.
        jsonObject.put("locationId", selectedLocationId);
        ApiCall.PostMethodHeaders(this, UrlHelper.SETTINGS, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Local settings change only after the server accepts the save.
                appSettings.setShowAge(dontShowAge);
                appSettings.setShowDistance(makeDistanceInvisible);
                appSettings.setPreferredCountries(preferredCountries);
                finish();
            }
        });
    }

    /** Logs out or deletes the account, then starts again at the login screen. */
    private void endSession(String url) {
        try {
            ApiCall.PostMethodHeaders(this, url, tokenObject(), new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The session is marked logged out before the restart.
                    appSettings.setIsLogged("false");
                    Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing activities, so Back
                    // cannot return to the signed-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
