/*
 * Shrinks an image file. It decodes the file at a power-of-two sample size, turns the bitmap
 * upright from its EXIF orientation, and re-encodes it to a destination path in the given format
 * and quality. compressImage drives the work, decodeSampledBitmapFromFile does the two-pass decode
 * and rotation, and calculateInSampleSize picks the divisor from the first pass's bounds.
 */
package com.app.tindo.ImageCompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageUtil {

    private static String TAG = "ImageUtil";

    private ImageUtil() {
    }

    /**
     * Returns the new file on success. Any exception during decode or encode returns the untouched
     * input file instead, so failure shows only as the returned path equalling the input.
     */
    static File compressImage(File imageFile, int reqWidth, int reqHeight, Bitmap.CompressFormat compressFormat, int quality, String destinationPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        File file = new File(destinationPath).getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            fileOutputStream = new FileOutputStream(destinationPath);
            // write the compressed bitmap at the destination specified by destinationPath.
            decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight).compress(compressFormat, quality, fileOutputStream);
            return new File(destinationPath);
        } catch (Exception e) {
            return imageFile;
        } finally {
            // The stream is flushed and closed on both the success and failure paths; an
            // IOException raised here propagates to the caller.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }

    }

    static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size into outWidth and outHeight, without allocating
        // pixels, which is what calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        options.inMutable=true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable=true;

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        ExifInterface ei = new ExifInterface(imageFile.getAbsolutePath());

        // Orientations other than the three rotations, including mirrored ones, leave the matrix
        // unrotated.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        try{
            // If rotation fails, the error is printed and the decoded bitmap is returned without
            // rotation.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true); // rotating bitmap
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        // Worked example: a 4000x3000 image with a 1000x750 request halves to 2000x1500. The loop
        // doubles the size to 2 and then 4, and stops once 2000/4=500 falls below 1000, so it
        // returns 4 and the decode is 1000x750. Images already within both limits keep 1.
        if (rawHeight > reqHeight || rawWidth > reqWidth) {

            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        Log.d(TAG, "decodeSampledBitmapFromFile: " + inSampleSize);

        return inSampleSize;
    }

}
