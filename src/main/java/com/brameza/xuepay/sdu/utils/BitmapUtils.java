/*
 * Saves bitmaps as JPEG files on external storage.
 */
package com.brameza.xuepay.sdu.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** Saves the bitmap as xuepay/NAME.jpg on external storage, where the upload reads it. */
    public static void saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "xuepay");
        // The mkdirs result is ignored; if the folder cannot be made, the open below fails
        // instead.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
            // JPEG at quality 100; an existing file with the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }
}
