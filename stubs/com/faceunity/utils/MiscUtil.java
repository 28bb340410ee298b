// Stand-in for the FaceUnity face-tracking SDK (not served here: its engine is Android native
// code). The date-stamped names and the photo saving its callers use.
package com.faceunity.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MiscUtil {

    /** The current local time as yyyyMMdd_HHmmssSSS, e.g. 20240131_174502123. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    public static String getCurrentPhotoName() {
        return "IMG_" + getCurrentDate() + ".jpg";
    }

    /** Writes the bitmap as JPEG to dir/name (dir is made if missing); the file's path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
