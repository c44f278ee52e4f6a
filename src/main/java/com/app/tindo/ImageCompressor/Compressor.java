/*
 * Works out where the compressed copy goes and hands the actual scaling and JPEG encoding to
 * ImageUtil. The output file sits in the cache "images" folder and keeps the input's file name.
 */
package com.app.tindo.ImageCompressor;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Saves a picture as a JPEG in the app's cache folder, scaled down by the largest power of two
 * that keeps both sides at or above 1024 pixels (a 3024 x 3024 picture becomes 1512 x 1512;
 * smaller ones keep their size).
 */
public class Compressor {
    private static final int REQUESTED_SIDE = 1024;
    private static final int QUALITY = 80;
    private final File destinationFolder;

    public Compressor(Context context) {
        destinationFolder = new File(context.getCacheDir(), "images");
    }

    public File compressToFile(File imageFile) throws IOException {
        // The output keeps only the input's file name, so a second image with the same name
        // replaces the earlier copy in cache/images.
        String destination = new File(destinationFolder, imageFile.getName()).getAbsolutePath();
        return ImageUtil.compressImage(imageFile, REQUESTED_SIDE, REQUESTED_SIDE, Bitmap.CompressFormat.JPEG, QUALITY, destination);
    }
}
