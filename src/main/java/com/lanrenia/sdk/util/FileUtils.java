/*
 * Helpers for reading a bundled asset as text, saving a bitmap to the shared pictures folder, and
 * checking external storage. Both I/O methods log a failure and return a fallback value, "" or
 * false. Each closes its stream in finally even when a step fails, ignoring errors from the close
 * itself.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Reads an asset as UTF-8 text; "" when it cannot be read.
     */
    public static String readFile(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // Copies the asset in 4096-byte chunks into memory and decodes only at the end, so a
            // multi-byte character split across two chunks stays whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error(e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean isExternalStorageAvailable(Context context) {
        // True only when storage is mounted read-write; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Writes the bitmap as a PNG into the pictures folder of external storage and tells the media
     * scanner, so it shows in the album.
     */
    public static boolean saveImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the folder is missing, and a false from it ends the save.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The millisecond clock in the name keeps files from different saves apart.
        File file = new File(dir, "acehand_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. A false from compress
            // returns false, after finally has closed the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            Logger.error(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This runs only after the stream is closed, so the scanner is pointed at the finished
        // file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
