/*
 * Shows a swipeable stack of profiles loaded from the server, turns swipes and button taps into
 * like, nope and superlike requests, and keeps the device location so it can be posted back.
 * onCreateView sets up helpers, views and screen metrics, then getValuesFromServer posts the
 * access token; a successful reply stores like counts and subscription in AppSettings, replaces
 * the static peopleArray and binds it to the static swipeStack through a new SwipeCardAdapter,
 * then posts last seen and location. Swipe callbacks look up the card in peopleArray by stack
 * position and skip ad cards. A GoogleApiClient is built at creation, connected in onResume and
 * disconnected in onPause, and onConnected fills the latitude and longitude strings that
 * updateLocation reads.
 */
package com.app.tindo.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tindo.Activity.ChatActivity;
import com.app.tindo.Activity.ProfileActivity;
import com.app.tindo.Activity.SplashActivity;
import com.app.tindo.Adapters.SwipeCardAdapter;
import com.app.tindo.Application.AppController;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.InterstitialAdUtil;
import com.app.tindo.Helper.MyProgressDialog;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.app.tindo.SwipeLayout.BinderSwipeStack;
import com.app.tindo.Volley.ApiCall;
import com.app.tindo.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.pyramidions.tindo.R;
import com.skyfishjy.library.RippleBackground;
import com.stripe.android.PaymentConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class HomeFragment extends Fragment implements BinderSwipeStack.SwipeStackListener, View.OnClickListener, InterstitialAdUtil.FullScreenAdListener,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private static String TAG = HomeFragment.class.getSimpleName();
    private int mScreenWidth;
    private InterstitialAdUtil adUtil;
    /**
     * Profiles from the last successful load; indices match swipe stack positions. It is static so
     * the static update method can read it, and each load replaces it wholesale rather than
     * appending.
     */
    public static JSONArray peopleArray = new JSONArray();
    Context context;
    /**
     * Static so the static banner helpers can ask for the current position; it is assigned in
     * initViews, so update works only after an instance has inflated its view.
     */
    private static BinderSwipeStack swipeStack;
    private FragmentManager fragmentManager;
    RelativeLayout rewindButton, nopeButton, likeButton, superlikeButton, boostButton, defLayout, rippleLayout;
    public TextView homeText;
    ImageView rewindIcon, superLikeIcon;
    AppSettings appSettings;
    RippleBackground rippleEffect;
    CircleImageView userImage;
    Utils utils;
    int likecountRemaining = 0, superLikeCountRemaining = 0;
    SwipeCardAdapter swipeCardAdapter;
    /**
     * currentCount is the index of the photo shown on the tapped card, totalCount that card's
     * photo count, and oldPosition the card the index belongs to, so tapping a different card
     * restarts at its first photo.
     */
    int totalCount, currentCount = 0, oldPosition = 0;
    /**
     * Card id taken from the payment picker result (request 55) and sent by processPayment;
     * cleared when the result carries no usable JSON.
     */
    private String cardID = "";
    /**
     * Card view from the most recent swipe, kept so rewindCards can bring it back; null means
     * there is nothing to rewind, and for non-basic users that disables the rewind button.
     */
    View lastView;
    boolean addStatus;
    private GoogleApiClient mGoogleApiClient;
    private LocationListener locationListener;
    /**
     * Coordinates kept as strings; both stay empty until onConnected gets a fix, and
     * updateLocation sends nothing while either is empty.
     */
    String latitudeValue,longitudeValue;
    private LocationRequest mLocationRequest;

    /**
     * Maps drag distance to banner opacity in steps, e.g. 120 gives 0.8 and 200 gives 1; distances
     * up to 80 leave the alpha as it was.
     */
    public static void setViewVisibility(RelativeLayout relativeLayout, float progress) {
        if (progress > 80 && progress < 110) {
            relativeLayout.setAlpha(0.7f);
        } else if (progress > 110 && progress < 130) {
            relativeLayout.setAlpha(0.8f);
        } else if (progress > 130 && progress < 150) {
            relativeLayout.setAlpha(0.9f);
        } else if (progress > 150) {
            relativeLayout.setAlpha(1f);
        }
    }

    /**
     * Hides the like, superlike and nope banners inside the given card so a reused or restored
     * card starts with no banner showing.
     */
    public static void resetNext(View view) {
        RelativeLayout likeBanner = (RelativeLayout) view.findViewById(R.id.likebanner);
        RelativeLayout super_like_banner = (RelativeLayout) view.findViewById(R.id.superlikebanner);
        RelativeLayout nope_banner = (RelativeLayout) view.findViewById(R.id.nopebanner);

        likeBanner.setVisibility(View.INVISIBLE);
        super_like_banner.setVisibility(View.INVISIBLE);
        nope_banner.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the banner for a drag in progress: cases 0 and 2 show the like banner, 1 shows the
     * nope banner, any other value hides all three, and the shown banner's opacity follows the
     * drag distance.
     */
    public static void update(int direction, float dragX, float dragY, View view) {

        // Left drags arrive as negative distances; flipping the sign lets setViewVisibility use
        // one set of thresholds, so -140 and 140 both give 0.9.
        if (dragX < 0) {
            dragX = dragX * -1;
        }

        RelativeLayout likeBanner = (RelativeLayout) view.findViewById(R.id.likebanner);
        RelativeLayout super_like_banner = (RelativeLayout) view.findViewById(R.id.superlikebanner);
        RelativeLayout nope_banner = (RelativeLayout) view.findViewById(R.id.nopebanner);

        // Reads the static swipeStack, so a call before initViews has run fails here.
        Log.d(TAG, "update: " + swipeStack.getCurrentPosition());

        // Ad cards never show a banner
        if (peopleArray.optJSONObject(swipeStack.getCurrentPosition()).optString("addStatus").equalsIgnoreCase("true")) {
            // Any value outside 0 to 2 falls into the default case, which hides every banner.
            direction = 4;
        }

        switch (direction) {
            case 0:
                likeBanner.setVisibility(View.VISIBLE);
                nope_banner.setVisibility(View.INVISIBLE);
                super_like_banner.setVisibility(View.INVISIBLE);
                setViewVisibility(likeBanner, dragX);
                break;
            case 1:
                nope_banner.setVisibility(View.VISIBLE);
                likeBanner.setVisibility(View.INVISIBLE);
                super_like_banner.setVisibility(View.INVISIBLE);
                setViewVisibility(nope_banner, dragX);
                break;
            case 2:
                likeBanner.setVisibility(View.VISIBLE);
                nope_banner.setVisibility(View.INVISIBLE);
                super_like_banner.setVisibility(View.INVISIBLE);
                setViewVisibility(likeBanner, dragX);
                break;
            default:
                likeBanner.setVisibility(View.INVISIBLE);
                super_like_banner.setVisibility(View.INVISIBLE);
                nope_banner.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private static void setSuperViewVisibility(RelativeLayout relativeLayout, float progress) {

        progress = progress * -1;
        if (progress > 80 && progress < 110) {
            relativeLayout.setAlpha(0.7f);
        } else if (progress > 110 && progress < 130) {
            relativeLayout.setAlpha(0.8f);
        } else if (progress > 130 && progress < 150) {
            relativeLayout.setAlpha(0.9f);
        } else if (progress > 150) {
            relativeLayout.setAlpha(1f);
        }
    }

    /**
     * Same direction-to-banner mapping as update, but with no opacity change and no ad check; any
     * exception, such as a view without the banner ids, is caught and only printed.
     */
    public static void setVisible(int left, View view) {

        try {


            RelativeLayout likeBanner = (RelativeLayout) view.findViewById(R.id.likebanner);
            RelativeLayout super_like_banner = (RelativeLayout) view.findViewById(R.id.superlikebanner);
            RelativeLayout nope_banner = (RelativeLayout) view.findViewById(R.id.nopebanner);
            switch (left) {
                case 0:
                    likeBanner.setVisibility(View.VISIBLE);

                    nope_banner.setVisibility(View.INVISIBLE);
                    super_like_banner.setVisibility(View.INVISIBLE);

                    break;
                case 1:
                    nope_banner.setVisibility(View.VISIBLE);

                    likeBanner.setVisibility(View.INVISIBLE);
                    super_like_banner.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    likeBanner.setVisibility(View.VISIBLE);
                    nope_banner.setVisibility(View.INVISIBLE);
                    super_like_banner.setVisibility(View.INVISIBLE);
                    break;
                default:

                    likeBanner.setVisibility(View.INVISIBLE);
                    super_like_banner.setVisibility(View.INVISIBLE);
                    nope_banner.setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static entry point so code without a fragment instance can open the upgrade prompt for an
     * activity.
     */
    public static void showGoldFromSwipe(Activity activity) {
        Utils utils = new Utils(activity);
        utils.showGoogleGold(activity);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        context = getActivity();

        // Stripe needs its publishable key configured before any payment screen started from this
        // fragment can use it.
        PaymentConfiguration.init(context.getResources().getString(R.string.stripe_key));

        utils = new Utils(getActivity());
        appSettings = new AppSettings(context);

        // Goal -1 marks the ad as having no follow-up, so proceedAfterAd returns at once when it
        // is closed or fails to load.
        adUtil = new InterstitialAdUtil(getContext());
        adUtil.setGoTo(-1);
        adUtil.requestNewAd();
        adUtil.setListener(this);

        // initViews must run after appSettings exists, since it loads the user's own photo URL
        // from it, and before getValuesFromServer, which starts the ripple animation on a view it
        // finds.
        initViews(view);

        initAdapters();
        try {
            // The request is asynchronous; its reply lands after the location client below has
            // been built.
            getValuesFromServer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initListener();
        initlocation();


        askLocationPermission();

        return view;
    }

    /**
     * On Android 6 and later, coarse location is requested at runtime with code 1 and the
     * follow-up happens in onRequestPermissionsResult; on older versions the permission is granted
     * at install, so the settings check and location request are set up directly.
     */
    private void askLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            settingsrequest();
            initlocationRequest();
        }

    }

    private void initlocation() {
        try{
            getActivity().checkCallingOrSelfPermission("");
            // Only built here; connect is called in onResume and onConnected does the actual
            // location work.
            mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            Log.e("IS_CONNECTED",""+mGoogleApiClient.isConnected());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * High-accuracy updates every 10 seconds and at most once a second, used by
     * requestLocationUpdates when onConnected finds no last known location.
     */
    private void initlocationRequest() {
        try{
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                    .setFastestInterval(1 * 1000); // 1 second, in milliseconds
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Asks the location settings API whether the device's location settings meet a high-accuracy
     * request and, if the user can resolve it, shows the system dialog.
     * AppController.isLocationAsk limits this to once per process: the flag is set at the end even
     * when the check threw.
     */
    public void settingsrequest() {
        try{
            if (AppController.isLocationAsk){
                return;
            }
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Keeps the "never" choice out of the settings dialog so the user is offered only
            // enabling location or closing it.
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied.
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            try {
                                // Shows the system dialog to change settings, with request code 5
                                // reported to the activity.
                                status.startResolutionForResult(getActivity(), 5);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        AppController.isLocationAsk =true;
    }

    /**
     * Request code 1 comes from askLocationPermission; when granted, the location request is built
     * and the settings check runs. A cancelled request yields an empty grantResults, and reading
     * index 0 then throws, which the catch only prints.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode",""+requestCode);
        try {
            switch (requestCode) {
                case 1:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initlocationRequest();
                        settingsrequest();
                        return;
                    }
                    break;
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        initlocationRequest();
                        return;
                    }
                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Keeps the soft keyboard hidden on this screen, then connects the location client; each
     * successful connection leads to onConnected reading location again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Utils.hideKeyboard(getActivity());
        try{
            mGoogleApiClient.connect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops location updates only if onConnected registered a listener, then disconnects, so the
     * next onResume starts a new connection.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            if (mGoogleApiClient.isConnected()){
                if (locationListener != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
                }
                mGoogleApiClient.disconnect();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Switches to the loading layout with the ripple running, then posts the access token to
     * MAIN_SCREEN. An "error" of "false" stores like and superlike counts and subscription type,
     * then shows either the card stack or the nobody-nearby layout; any other value opens the
     * reactivation dialog.
     */
    public void getValuesFromServer() throws JSONException {

        setLoadLay("no");
        rippleEffect.startRippleAnimation();

        JSONObject json = new JSONObject();
        json.put("accessToken", appSettings.getAccessToken());

        ApiCall.PostMethodNoProgress(getActivity(), UrlHelper.MAIN_SCREEN, json, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {


                if (response.optString("error").equalsIgnoreCase("false")) {
                    // Counts are stored as strings and later parsed with Integer.parseInt in
                    // onClick, so they are expected to be numeric.
                    appSettings.setLikesRemaing(response.optString("Likecount"));
                    appSettings.setSuperlikesRemaing(response.optString("Superlikecount"));
                    appSettings.setUserType(response.optString("subscription"));
                    Log.e(TAG, "usertype: " + response.optString("subscription"));
                    Log.e("swipecount", "Likecount: " + response.optString("Likecount"));
                    Log.e("swipecount", "Superlikecount: " + response.optString("Superlikecount"));

                    rippleEffect.stopRippleAnimation();

                    if (response.has("profile")) {
                        peopleArray = response.optJSONArray("profile");

                        if (peopleArray.length() > 0) {
                            setDefaultLay();
                            // A fresh adapter is made for every load so the stack shows only the
                            // newly received profiles.
                            swipeCardAdapter = new SwipeCardAdapter(peopleArray, context, fragmentManager, mScreenWidth);

                            try {
                                // Clearing the old stack can fail when nothing was bound yet; that
                                // case is ignored so the new adapter is still set.
                                swipeStack.resetStack();
                            } catch (Exception e) {

                            }

                            swipeStack.setAdapter(swipeCardAdapter);

                            // Non-basic users get rewind only when there is a last swiped card;
                            // basic users always see it enabled.
                            if (!appSettings.getUserType().equalsIgnoreCase("basic")) {
                                if (lastView == null) {
                                    disableRewindButton();
                                } else {
                                    enableRewindButton();
                                }
                            } else {
                                enableRewindButton();
                            }


                        } else {
                            setLoadLay("yes");
                        }
                    } else {
                        setLoadLay("yes");
                    }

                    // Last seen and location are posted after every successful load, including
                    // loads that return no profiles.
                    try {
                        updateLastSeen();
                        updateLocation();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showDialog();
                }


            }
        });

    }

    /**
     * Cannot be dismissed by back or an outside tap, so the user has to pick either logout or
     * reactivation.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.account_reactivate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        TextView cancel = dialog.findViewById(R.id.cancelButton);
        TextView reactivate = dialog.findViewById(R.id.reactivateButton);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();
            }
        });

        reactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    reActivate(dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Clears the task so back cannot return to this screen, and marks the user logged out before
     * the splash screen starts.
     */
    private void logout() {
        Intent splashIntent = new Intent(getActivity(), SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appSettings.setIsLogged("false");


        startActivity(splashIntent);
    }

    /**
     * After the server call succeeds, reloads the profile stack and only then closes the dialog.
     */
    private void reActivate(final Dialog dialog) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());

        ApiCall.PostMethodHeaders(getActivity(), UrlHelper.RE_ACTIVATE_ACCOUNT, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Utils.toast(getActivity(), getString(R.string.account_reactivate));
                try {
                    getValuesFromServer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

    }

    private void initListener() {
        rewindButton.setOnClickListener(this);
        nopeButton.setOnClickListener(this);
        superlikeButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);

        // The progress listener only logs; banner display is handled by the static update and
        // setVisible helpers.
        swipeStack.setSwipeProgressListener(new BinderSwipeStack.SwipeProgressListener() {
            @Override
            public void onSwipeStart(int position) {
                Log.d(TAG, "onSwipeStart() called with: position = [" + position + "]");

            }

            @Override
            public void onSwipeProgress(int position, float progress) {
                Log.d(TAG, "onSwipeProgress() called with: position = [" + position + "], progress = [" + progress + "]");
            }

            @Override
            public void onSwipeEnd(int position) {
                Log.d(TAG, "onSwipeEnd() called with: position = [" + position + "]");

            }
        });
    }

    /**
     * Screen width and the activity's fragment manager are stored here and handed to every
     * SwipeCardAdapter built in getValuesFromServer.
     */
    private void initAdapters() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        mScreenWidth = displaymetrics.widthPixels;
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    private void initViews(View view) {
        swipeStack = view.findViewById(R.id.swipeStack);
        rewindButton = (RelativeLayout) view.findViewById(R.id.rewindButton);
        nopeButton = (RelativeLayout) view.findViewById(R.id.nopeButton);
        likeButton = (RelativeLayout) view.findViewById(R.id.likeButton);
        superlikeButton = (RelativeLayout) view.findViewById(R.id.superlikeButton);
        boostButton = (RelativeLayout) view.findViewById(R.id.boostButton);
        defLayout = view.findViewById(R.id.defLayout);
        rippleLayout = view.findViewById(R.id.rippleLayout);
        rippleEffect = view.findViewById(R.id.rippleEffect);
        userImage = view.findViewById(R.id.userImage);
        homeText = view.findViewById(R.id.homeText);
        rewindIcon = view.findViewById(R.id.rewindIcon);
        superLikeIcon = view.findViewById(R.id.superLikeIcon);

        Glide.with(getActivity()).load(appSettings.getUserImageUrl())
                .error(R.drawable.ic_no_image_available).into(userImage);
        // Registers this fragment for swipe, card click and empty-stack callbacks.
        swipeStack.setListener(this);
    }

    private void setDefaultLay() {
        defLayout.setVisibility(View.VISIBLE);
        rippleLayout.setVisibility(View.GONE);
    }

    /**
     * "yes" means loading finished with nobody found, so the ripple stops and the nobody-nearby
     * text shows; any other value means loading is in progress and starts the ripple.
     */
    private void setLoadLay(String isRemove) {
        defLayout.setVisibility(View.GONE);
        rippleLayout.setVisibility(View.VISIBLE);
        if (isRemove.equalsIgnoreCase("yes")) {
            homeText.setText(getResources().getString(R.string.no_one_found_near));
            rippleEffect.stopRippleAnimation();
        } else {
            rippleEffect.startRippleAnimation();
            homeText.setText(getResources().getString(R.string.no_one_found));
        }
    }

    /**
     * Records the card for rewind and reports a nope unless the card is an ad.
     * Boolean.parseBoolean treats only "true", in any case, as true, so a missing addStatus counts
     * as a normal profile; a bad position makes jsonObject null and the exception is only printed.
     */
    @Override
    public void onViewSwipedToLeft(int position, View swipedView) {
        lastView = swipedView;
        try {
            JSONObject jsonObject = peopleArray.optJSONObject(position);
            addStatus = Boolean.parseBoolean(jsonObject.optString("addStatus"));
            Log.e(TAG, "onViewSwipedToLeft: " + addStatus);

            if (!addStatus) {
                updateSwipe(jsonObject.optString("id"), "nope");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Same as the left swipe but reports a like, which on success also lowers the stored like
     * count.
     */
    @Override
    public void onViewSwipedToRight(int position, View swipedView) {

        lastView = swipedView;

        try {
            JSONObject jsonObject = peopleArray.optJSONObject(position);


            addStatus = Boolean.parseBoolean(jsonObject.optString("addStatus"));
            Log.e(TAG, "onViewSwipedToRight: " + addStatus);
            if (!addStatus) {
                updateSwipe(jsonObject.optString("id"), "like");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as the left swipe but reports a superlike.
     */
    @Override
    public void onViewSwipedToTop(int position, View swipedView) {

        lastView = swipedView;
        try {
            JSONObject jsonObject = peopleArray.optJSONObject(position);
            addStatus = Boolean.parseBoolean(jsonObject.optString("addStatus"));
            if (!addStatus) {
                updateSwipe(jsonObject.optString("id"), "superlike");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Steps through the tapped card's photos or opens its profile. For a card with 3 photos and
     * currentCount 2, "left" moves to photo 1, any other direction does nothing because 3 < 3 is
     * false, and "click" starts ProfileActivity with request 121.
     */
    @Override
    public void onTopCardClicked(int position, String direction, View swipedView) {
        if (oldPosition != position) {
            oldPosition = position;
            currentCount = 0;
        }

        ImageView userImage = (ImageView) swipedView.findViewById(R.id.swipeCardUserImage);
        ViewPager mViewPager = (ViewPager) swipedView.findViewById(R.id.viewPage);

        JSONObject jsonObject;

        JSONArray array = peopleArray.optJSONObject(position).optJSONArray("profile_images");

        // profile_images must be present on the card, since array is used without a null check.
        totalCount = array.length();

        if (direction.equalsIgnoreCase("left")) {

            if (currentCount > 0) {
                currentCount--;
                jsonObject = array.optJSONObject(currentCount);
                String imageUrl = jsonObject.optString("imageURL");
                // The image view and the pager are both moved so they stay on the same photo.
                Glide.with(getActivity()).load(imageUrl)
                        .placeholder(R.drawable.ic_loading_text)
                        .error(R.drawable.ic_broken_image).into(userImage);
                mViewPager.setCurrentItem(currentCount);

            }


        } else if (direction.equalsIgnoreCase("click")) {

            JSONObject profile = peopleArray.optJSONObject(position);

            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("shouldShow", "yes");
            intent.putExtra("profileDetails", profile.toString());
            // onActivityResult replays the swipe chosen on the profile screen when this request
            // returns.
            startActivityForResult(intent, 121);
        } else {

            if (currentCount + 1 < totalCount) {
                currentCount++;
                jsonObject = array.optJSONObject(currentCount);
                String imageUrl = jsonObject.optString("imageURL");

                Glide.with(getActivity()).load(imageUrl)
                        .placeholder(R.drawable.ic_loading_text)
                        .error(R.drawable.ic_broken_image).into(userImage);

                mViewPager.setCurrentItem(currentCount);
            }

        }

    }


    /**
     * Fire and forget: the reply is only logged, and nothing in this fragment waits for it.
     */
    private void updateLastSeen() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("accessToken", appSettings.getAccessToken());

        ApiCall.PostMethodNoProgress(getActivity(), UrlHelper.UPDATE_LAST_SEEN, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess() called with: response = [" + response + "]");
            }
        }, false);


    }
    private void updateLocation() throws JSONException {
        // Until a fix arrives, nothing is sent. A client that is not connected is rebuilt,
        // permission is asked again, and the next load from the server tries once more.
        if (TextUtils.isEmpty(latitudeValue)||TextUtils.isEmpty(longitudeValue)){
            Log.e("LOC_EMPTY","Location is empty");
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                initlocation();
            }
            askLocationPermission();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("accessToken", appSettings.getAccessToken());
        jsonObject.put("locLattitude", latitudeValue);
        jsonObject.put("locLongitude", longitudeValue);

        ApiCall.PostMethodNoProgress(getActivity(), UrlHelper.UPDATE_LOCATION, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess() called with: response = [" + response + "]");
            }
        }, false);


    }

    /**
     * Posts sender, receiver and swipe type to SWIPE. On success, likes and superlikes reduce the
     * stored remaining count, while nopes leave it alone; a reply whose "ismatch" is the string
     * "true" opens the match dialog, and the rewind button is refreshed by the same rule as after
     * a load.
     */
    public void updateSwipe(String receiverId, final String swipeType) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("senderID", appSettings.getUserId());
        jsonObject.put("receiverID", receiverId);
        jsonObject.put("accessToken", appSettings.getAccessToken());
        jsonObject.put("swipeType", swipeType);

        ApiCall.PostMethodNoProgress(getActivity(), UrlHelper.SWIPE, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                Log.d(TAG, "onSwipeSuccess: " + response);

                if (!swipeType.equalsIgnoreCase("nope")) {
                    appSettings.reduceSwipeCount(swipeType);
                }


                if (response.has("ismatch")) {
                    if (response.optString("ismatch").equalsIgnoreCase("true")) {
                        showMatchedDialog(response);
                    }
                }
                if (!appSettings.getUserType().equalsIgnoreCase("basic")) {
                    if (lastView == null) {
                        disableRewindButton();
                    } else {
                        enableRewindButton();
                    }
                } else {
                    enableRewindButton();
                }


            }
        });

    }

    /**
     * The icon and the clickable state are changed together so the look of the button matches
     * whether taps reach onClick.
     */
    private void enableRewindButton() {
        rewindIcon.setImageResource(R.drawable.rewind_icon);
        rewindButton.setClickable(true);
    }

    private void disableRewindButton() {
        rewindIcon.setImageResource(R.drawable.empty_rewind);
        rewindButton.setClickable(false);
    }

    private void enableSuperLikeButton() {
        superLikeIcon.setImageResource(R.drawable.super_like_icon);
        superlikeButton.setClickable(true);
    }

    private void disableSuperLikeButton() {
        superLikeIcon.setImageResource(R.drawable.empty_super_like);
        superlikeButton.setClickable(false);
    }

    /**
     * Cancelable dialog showing both users' photos; the superliked banner shows only when
     * isSuperLiked is the string "1". The send button opens ChatActivity with a small JSON of the
     * match's photo and name plus their id.
     */
    private void showMatchedDialog(final JSONObject jsonObject) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.match_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        CircleImageView senderImage = (CircleImageView) dialog.findViewById(R.id.firstUserImage);
        CircleImageView receiverImage = (CircleImageView) dialog.findViewById(R.id.secondUserImage);
        LinearLayout superLikedLayout = dialog.findViewById(R.id.superLikedLayout);
        Button send = dialog.findViewById(R.id.confirmButton);
        TextView continues = dialog.findViewById(R.id.continues);

        Glide.with(getActivity()).load(appSettings.getUserImageUrl())
                .error(R.drawable.ic_no_image_available).into(senderImage);
        if (jsonObject.optString("isSuperLiked").equalsIgnoreCase("1")) {
            superLikedLayout.setVisibility(View.VISIBLE);
        } else {
            superLikedLayout.setVisibility(View.GONE);
        }
        Glide.with(getActivity()).load(jsonObject.optString("receiverImage")).into(receiverImage);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject values = new JSONObject();

                try {
                    values.put("displayPic", jsonObject.optString("receiverImage"));
                    values.put("userName", jsonObject.optString("receiverName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Starts through the stored context, the activity captured in onCreateView.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("values", values.toString());
                intent.putExtra("type", "click");
                intent.putExtra("receiverId", jsonObject.optString("receiverID"));

                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        continues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Clears lastView so a rewind cannot reach a card from before the reload, then fetches a new
     * batch.
     */
    @Override
    public void onStackEmpty() {
        lastView = null;
        try {
            getValuesFromServer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes button taps. Basic users with a stored like count of 0 get the upgrade prompt instead
     * of a like, while other users can always like; the superlike count check applies to every
     * user type. Each swipe action stores the top view first so rewind can restore it.
     */
    @Override
    public void onClick(View v) {
        if (v == boostButton) {
            utils.showGoogleGold(getActivity());
        } else if (v == likeButton) {
            if (appSettings.getUserType().equalsIgnoreCase("basic")) {
                if (Integer.parseInt(appSettings.getLikesRemaing()) == 0) {
                    utils.showGoogleGold(getActivity());
                } else {
                    lastView = swipeStack.getTopView();
                    swipeStack.swipeTopViewToRight();
                }
            } else {
                lastView = swipeStack.getTopView();
                swipeStack.swipeTopViewToRight();
            }
        } else if (v == nopeButton) {

            // The nope button does nothing when the stack has no cards.
            if (swipeStack.getChildCount() != 0) {
                lastView = swipeStack.getTopView();
                swipeStack.swipeTopViewToLeft();
            }


        } else if (v == superlikeButton) {
            if (Integer.parseInt(appSettings.getSuperlikesRemaing()) == 0) {
                utils.showGoogleGold(getActivity());
            } else {
                lastView = swipeStack.getTopView();
                swipeStack.swipeTopViewToTop();
            }
        } else if (v == rewindButton) {
            rewindCards();
        }
    }

    /**
     * Puts the last swiped card back at the current child count, which is 0 when the stack is
     * empty. lastView is cleared and the button disabled either way, so only one step can be
     * undone.
     */
    private void rewindCards() {
        if (lastView != null) {
            if (swipeStack.getChildCount() != 0) {
                swipeStack.resetLast(lastView, swipeStack.getChildCount());
            } else {
                swipeStack.resetLast(lastView, 0);
            }
        }
        lastView = null;
        disableRewindButton();
    }


    /**
     * Request 121 returns from ProfileActivity with a "swipe" extra and replays that swipe on the
     * top card after 500 ms. Request 55 returns a selected payment as JSON; an id starts
     * processPayment, while a parse failure leaves the object empty and clears cardID.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    // A result without the "swipe" extra makes getStringExtra return null and this
                    // call throw.
                    if (data.getStringExtra("swipe").equalsIgnoreCase("like")) {
                        lastView = swipeStack.getTopView();
                        swipeStack.swipeTopViewToRight();
                    } else if (data.getStringExtra("swipe").equalsIgnoreCase("nope")) {
                        lastView = swipeStack.getTopView();
                        swipeStack.swipeTopViewToLeft();
                    } else if (data.getStringExtra("swipe").equalsIgnoreCase("superlike")) {
                        lastView = swipeStack.getTopView();
                        swipeStack.swipeTopViewToTop();
                    }
                }
            };
            handler.postDelayed(runnable, 500);


        } else if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            String selectedPayment = data.getStringExtra("selected_payment");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(selectedPayment);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "onActivityResult: " + selectedPayment);


            if (jsonObject.length() > 0) {
                cardID = jsonObject.optString("id");

                try {
                    processPayment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                cardID = "";
            }
        }

    }

    /**
     * Sends the selected role as the package with a fixed amount of "200" and the chosen card. On
     * success it hides the upgrade layout and sets the stored user type to that role on the
     * device, before any reload.
     */
    private void processPayment() throws Exception {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accessToken", appSettings.getAccessToken());
        jsonObject.put("packageType", appSettings.getSelectedRole());
        jsonObject.put("amount", "200");
        jsonObject.put("cardId", cardID);
        Log.d(TAG, "processPayment: " + appSettings.getSelectedRole());

        ApiCall.PostMethod(getActivity(), UrlHelper.MAKE_PAYMENT, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess: " + response);
                utils.dismissGoldLayout();
                Utils.toast(getActivity(), getResources().getString(R.string.payment_successs));
                appSettings.setUserType(appSettings.getSelectedRole());
            }
        });
    }


    @Override
    public void onAdvClosed(int goTo) {
        proceedAfterAd(goTo);
    }

    @Override
    public void onAdFailedToLoad(int goTo) {
        proceedAfterAd(goTo);
    }

    /**
     * Both ad close and ad load failure end here, so a failed ad follows the same path as a closed
     * one.
     */
    private void proceedAfterAd(int goTo) {
        if (goTo == -1) {
            return;
        }
        MyProgressDialog.dismiss();
    }

    /**
     * Returns with no location unless fine or coarse permission is held. The last known location
     * is used when there is one; otherwise updates are requested and the listener is kept in a
     * field so onPause can remove it.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation == null) {
            try{
                // Uses mLocationRequest from initlocationRequest; if that has not run yet, the
                // call fails inside the try and no updates are registered.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        latitudeValue = "" + location.getLatitude();
                        longitudeValue = "" + location.getLongitude();
                        Utils.log(TAG,"mylat:"+latitudeValue+",mylong:"+longitudeValue);
                    }
                });
            }catch (Exception e){ }
        }
        else{
            latitudeValue = "" + mLastLocation.getLatitude();
            longitudeValue = "" + mLastLocation.getLongitude();
            Utils.log(TAG,"mylat:"+latitudeValue+",mylong:"+longitudeValue);
        }
    }

    /**
     * Suspension and failure are ignored; the coordinate strings keep what they held, and
     * updateLocation rebuilds the client when it finds it not connected.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


}
