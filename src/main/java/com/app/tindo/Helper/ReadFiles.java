/*
 * Reads a whole raw resource into memory and decodes it as UTF-8 text, closing the stream in
 * finally even when reading fails.
 */
package com.app.tindo.Helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadFiles {

    public static String readRawFileAsString(Context context, int resId) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, and each chunk is copied by its actual
            // length.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
