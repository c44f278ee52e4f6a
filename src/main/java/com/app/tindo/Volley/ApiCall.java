/*
 * Builds every JSON request through send, whose flags choose the progress dialog, the accessToken
 * header and error toasts. All requests share one lazily built Volley queue with a single network
 * thread. uploadImage works apart from the queue: it writes a multipart body by hand over
 * HttpURLConnection and blocks until the answer has been read.
 */
package com.app.tindo.Volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.MyProgressDialog;
import com.app.tindo.Helper.UrlHelper;
import com.app.tindo.Helper.Utils;
import com.pyramidions.tindo.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON requests to the server. A 2xx answer goes to onSuccess on the main thread; an error closes
 * the progress dialog and shows the answer's "message" (or a general one) as a toast.
 * One network thread: requests reach the server in the order they are sent.
 */
public class ApiCall {
    private static final String TAG = "ApiCall";
    /**
     * Built on first use and reused for every later request.
     */
    private static RequestQueue requestQueue;

    private static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            // The application context's cache folder is used, so the queue doesn't keep the
            // calling activity alive.
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            // The last argument is the network thread pool size; 1 is what keeps requests in the
            // order they were sent.
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()), 1);
            requestQueue.start();
        }
        return requestQueue;
    }

    public static void getMethod(Context context, String url, VolleyCallback callback) {
        // GET shows no dialog and sends no token header, but errors are still shown.
        send(context, Request.Method.GET, url, null, callback, false, false, true);
    }

    public static void PostMethod(Context context, String url, JSONObject params, VolleyCallback callback) {
        send(context, Request.Method.POST, url, params, callback, true, false, true);
    }

    public static void PostMethodHeaders(Context context, String url, JSONObject params, VolleyCallback callback) {
        send(context, Request.Method.POST, url, params, callback, true, true, true);
    }

    public static void PostMethodNoProgress(Context context, String url, JSONObject params, VolleyCallback callback) {
        send(context, Request.Method.POST, url, params, callback, false, true, true);
    }

    public static void PostMethodNoProgress(Context context, String url, JSONObject params, VolleyCallback callback, boolean showError) {
        send(context, Request.Method.POST, url, params, callback, false, true, showError);
    }

    private static void send(final Context context, int method, String url, JSONObject params, final VolleyCallback callback,
                             final boolean progress, boolean withToken, final boolean showError) {
        if (progress) {
            MyProgressDialog.show(context);
        }
        // Left empty when withToken is false; getHeaders returns this map, so an unsigned request
        // sends no extra headers.
        final Map<String, String> headers = new HashMap<>();
        if (withToken) {
            headers.put("accessToken", new AppSettings(context).getAccessToken());
        }
        Log.d(TAG, url + " " + params);
        JsonObjectRequest request = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progress) {
                    MyProgressDialog.dismiss();
                }
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed on every error, even for requests that never showed the dialog.
                MyProgressDialog.dismiss();
                String message = context.getString(R.string.some_thing_went_wrong);
                try {
                    // networkResponse is null on a timeout or when there is no connection. The
                    // exception that follows is caught and the general message is kept. A 400
                    // answer with {"message":"x"} shows "x".
                    String body = new String(error.networkResponse.data, "UTF-8");
                    message = new JSONObject(body).optString("message", message);
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse: " + error);
                }
                if (showError) {
                    Utils.toast(context, message);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        // 30 s timeout and 0 retries, so a POST that times out is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue(context).add(request);
    }

    /**
     * Posts the file as multipart form data to the upload address and calls back before it
     * returns, on the calling thread. It must not run on the main thread.
     */
    public static void uploadImage(File file, Context context, VolleyCallback callback) {
        // The time is added to the boundary so that it differs between uploads.
        String boundary = "----tindo" + System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlHelper.IMAGE_UPLOAD).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("accessToken", new AppSettings(context).getAccessToken());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // The file is copied in 8 KB chunks, so the whole image is never held in memory at
            // once.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // The closing boundary needs the trailing "--" to end the multipart body.
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            int code = connection.getResponseCode();
            // Integer division picks the stream: 201 / 100 is 2 and reads the body, while 404 /
            // 100 is 4 and reads the error stream.
            InputStream answer = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((read = answer.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            answer.close();
            connection.disconnect();
            // Only a 2xx answer reaches the callback; an HTTP error, a bad JSON body or an I/O
            // failure is only logged, and the caller hears nothing.
            if (code / 100 == 2) {
                callback.onSuccess(new JSONObject(body.toString("UTF-8")));
            } else {
                Log.e(TAG, "uploadImage: HTTP " + code + " " + body);
            }
        } catch (Exception e) {
            Log.e(TAG, "uploadImage: " + e);
        }
    }
}
