/*
 * Fetches one URL per downloadImage call on a new thread, writes the body to a new file under the
 * cache's shared folder, and hands the outcome to the main thread. The listener is read only when
 * the result is posted, so it can be set before the call or shortly after it. If it is still null
 * then, it is never called. Each call starts its own thread, so several downloads can run at once
 * and finish in any order.
 */
package com.app.tindo.Helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image in the background into the cache folder that the FileProvider shares, then
 * reports on the main thread to the listener set with setOnImageDownloaded.
 */
public class ImageHelper {
    private final Context context;
    private OnImageDownloaded onImageDownloaded;

    public interface OnImageDownloaded {
        void downloadStatus(boolean failed, String path);
    }

    public ImageHelper(Context context) {
        this.context = context;
    }

    public void setOnImageDownloaded(OnImageDownloaded onImageDownloaded) {
        this.onImageDownloaded = onImageDownloaded;
    }

    public void downloadImage(final String imageUrl) {
        // The folder is fixed relative to the cache directory on the caller's thread and created
        // on the worker thread.
        final File folder = new File(context.getCacheDir(), "shared");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    folder.mkdirs();
                    // The name carries the current time in milliseconds, so repeated downloads do
                    // not overwrite one another.
                    File file = new File(folder, "profile_" + System.currentTimeMillis() + ".jpg");
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    // Integer division keeps only the hundreds digit, so any 2xx status is
                    // accepted: 200/100 is 2, while 304/100 is 3 and leaves path null.
                    if (connection.getResponseCode() / 100 == 2) {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.close();
                        in.close();
                        path = file.getAbsolutePath();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any failure, from a malformed URL to a broken stream, is only logged; path
                    // then stays null and the listener hears failed.
                    Log.e("ImageHelper", "downloadImage: " + e);
                }
                final String result = path;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (onImageDownloaded != null) {
                            // A failure is reported as failed=true with an empty path, never a
                            // null one.
                            onImageDownloaded.downloadStatus(result == null, result == null ? "" : result);
                        }
                    }
                });
            }
        }).start();
    }
}
