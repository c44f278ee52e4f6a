package com.app.tindo.ImageCompressor;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Shrinks a picture to a JPEG of at most 1024 x 1024 pixels in the app's cache folder.
 */
public class Compressor {
    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 80;
    private final File destinationFolder;

    public Compressor(Context context) {
        destinationFolder = new File(context.getCacheDir(), "images");
    }

    public File compressToFile(File imageFile) throws IOException {
        String destination = new File(destinationFolder, imageFile.getName()).getAbsolutePath();
        return ImageUtil.compressImage(imageFile, MAX_SIDE, MAX_SIDE, Bitmap.CompressFormat.JPEG, QUALITY, destination);
    }
}
