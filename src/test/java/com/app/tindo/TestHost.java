/*
 * Starts the node server from stubs/server as a child process on one free port that is kept for
 * the whole JVM, and publishes that port through the system properties the app reads. The other
 * helpers act as the device, the system dialogs and other clients: they grant location and a fix,
 * answer permission, gallery and crop requests, call the server's user API directly, and copy a
 * signed-in profile into AppSettings. waitFor is the common loop: it advances real time and
 * Robolectric's main looper together, so replies that the app posts back to the main thread get
 * handled. restart must run before base() is used, since port stays 0 until then.
 */
package com.app.tindo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.app.tindo.Helper.AppSettings;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's parts for the tests and the start command. It runs stubs/server: one port per
 * test JVM (the app reads it once through the tindo.server setting), a fresh server with only the
 * seed data for each test class.
 */
public final class TestHost {
    /**
     * The running server, or null once stopped; only restart and stop change it, both
     * synchronized.
     */
    private static Process process;
    /**
     * 0 until the first restart, then fixed for the rest of the JVM.
     */
    private static int port;

    private TestHost() {
    }

    /** Starts a fresh server; call it from @BeforeClass. */
    public static synchronized void restart() throws Exception {
        // Only the first call picks the port and sets the properties; later test classes reuse
        // them, because the app reads tindo.server only once.
        if (port == 0) {
            // Binding port 0 lets the operating system choose a free port; the socket is closed
            // again at once, so node can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            System.setProperty("tindo.server", base());
            System.setProperty("tindo.instagram", base() + "v1/");
            // Kills the last server when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(TestHost::stop));
        }
        // Stops the previous class's server, along with any data its tests changed, before a new
        // one binds the same port.
        stop();
        // Error output is merged into standard output, so a node failure message becomes the line
        // checked below.
        process = new ProcessBuilder("node", new File("stubs/server/server.js").getAbsolutePath(), String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the server prints its first line; anything other than a line containing
        // ready, including null when node exits silently, fails the run.
        String line = out.readLine();
        if (line == null || !line.contains("ready")) {
            fail("stub server did not start: " + line);
        }
        // Keeps reading the merged output in the background so the child never stalls on a full
        // pipe; readLine returns null once the process is destroyed, which ends the loop.
        new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // drain the server's log
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    private static synchronized void stop() {
        if (process != null) {
            // destroy and then waitFor, so the old process has exited before restart starts the
            // next one on the same port.
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
            process = null;
        }
    }

    public static String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Installs the app signed, as a device does (Robolectric's package has no signatures). */
    public static void installSigned() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // One fixed signature gives the package something to report wherever the app reads its
        // signatures.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
    }

    /** The device's part: location permitted and on, with a last known fix at this place. */
    public static void placeDevice(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions at the application level.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The device's part: location permitted and on, with no fix yet; returns its location manager. */
    public static LocationManager placeDeviceWithoutFix() {
        // Reuses placeDevice for the permissions and the provider, then clears the fix, so the 0,
        // 0 place never reaches the app.
        placeDevice(0, 0);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        return manager;
    }

    /** The system's permission dialog: the user allows what the activity asked for last. */
    public static void allowPermissions(Activity activity) {
        // Consumes the pending request from the shadow's queue; under Robolectric a permission
        // request appears there as a started intent whose names sit in
        // EXTRA_REQUEST_PERMISSIONS_NAMES.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Granting first means later permission checks agree with the result sent below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // new int[n] is all zeros, which is PERMISSION_GRANTED, so every requested name is
        // reported as granted.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /** The system's permission dialog, interrupted: the request comes back with no results. */
    public static void cancelPermissions(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Sends back no data at all, so the activity's callback gets neither names nor results.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    }

    /** The gallery and the crop screen: the user picks this picture and crops it as it is. */
    public static void pickAndCrop(Activity activity, String picture) throws Exception {
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the first queued request is a gallery pick.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        // Copies the server's picture into the app's cache, so the app gets a file Uri it can
        // read.
        Files.copy(new File("stubs/server/images/" + picture).toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request must already be queued once the gallery result is delivered, or crop is
        // null here.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picked file unchanged to the output Uri named by the crop request, then
        // returns that same Uri.
        Files.copy(picked.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** Calls the server as another client would (not the app): a POST to /user/<path>. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        // setDoOutput(true) with no explicit method makes HttpURLConnection send a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + "user/" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        int code = connection.getResponseCode();
        // Codes of 400 and up are read from the error stream, so an error body is parsed and
        // returned rather than thrown, and the caller fails later on a missing key.
        try (Scanner in = new Scanner(code < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            // The \A delimiter reads the whole body as one token; an empty body makes next()
            // throw.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Registers a complete new user through the server, as the sign-up screens would. */
    public static String register(String mobileNumber, String userName, String password) throws Exception {
        // The server answers newRegister with the OTP in randomotp, which is echoed straight back
        // to verify.
        String code = post("newRegister", new JSONObject().put("mobileNumber", mobileNumber).put("countryCode", "44")).getString("randomotp");
        String token = post("verify", new JSONObject().put("mobileNumber", mobileNumber).put("OTP", code)).getString("accessToken");
        // Completes the profile with a fixed birthday and gender, using the given name and
        // password.
        post("newUserData", new JSONObject().put("accessToken", token).put("userName", userName).put("dob", "1991-03-03")
                .put("gender", "male").put("imageURL", "/images/dev2.png").put("password", password));
        return token;
    }

    /** A new session for a seed user, as another device would sign in. */
    public static String token(String mobileNumber, String password) throws Exception {
        return post("verifyPassword", new JSONObject().put("mobileNumber", mobileNumber).put("password", password)).getString("accessToken");
    }

    /** Signs a seed user in with its password and stores the session as the app does. */
    public static String signIn(String mobileNumber, String password) throws Exception {
        // Copies the profile fields into AppSettings so that activities built afterwards start
        // signed in as this user; every key read here must be present, or getString throws.
        String token = token(mobileNumber, password);
        AppSettings appSettings = new AppSettings(RuntimeEnvironment.getApplication());
        appSettings.setAccessToken(token);
        appSettings.setIsLogged("true");
        JSONObject me = post("viewProfile", new JSONObject().put("accessToken", token)).getJSONArray("results").getJSONObject(0);
        appSettings.setUserId(me.getString("id"));
        appSettings.setUserName(me.getString("userName"));
        appSettings.setAge(me.getString("age"));
        appSettings.setAboutUs(me.getString("aboutUser"));
        appSettings.setJobTitle(me.getString("jobTitle"));
        appSettings.setCompany(me.getString("company"));
        appSettings.setDefaultCountry(me.getString("country"));
        appSettings.setUserType(me.getString("subscription"));
        appSettings.setImagesArray(me.getJSONArray("images"));
        // Stored as the string true only when InstaStatus is connect, otherwise as false.
        appSettings.setIsInstagramConnected(String.valueOf(me.getString("InstaStatus").equals("connect")));
        appSettings.setInstagramId(me.getString("InstaSenderID"));
        appSettings.setInstagramToken(me.getString("InstaToken"));
        return token;
    }

    /** Waits for the next of the app's own screens that the activity starts. */
    public static Intent nextScreen(Activity activity) throws Exception {
        // A one-element array lets the lambda pass the found intent back out.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Skips, and thereby consumes, started intents that have no component or that name a
            // class outside com.app.tindo.
            while (started != null && (started.getComponent() == null
                    || !started.getComponent().getClassName().startsWith("com.app.tindo."))) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            next[0] = started;
            return started != null;
        });
        return next[0];
    }

    /** Runs the main looper until the condition holds (the app's network answers arrive there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idles first, so tasks already queued run before the first check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives background network threads real time; idleFor then moves the looper
            // clock 20 ms so that delayed posts fall due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        fail("condition not reached in 15 s");
    }
}
