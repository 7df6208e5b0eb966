/*
 * Saves a bitmap as a PNG into the shared images collection in three steps: insert a MediaStore
 * row, stream the compressed image into that row, then publish the row. Nothing is returned, and
 * failures are only printed. If a row was already created, it is deleted so no broken entry is
 * left behind.
 */
package com.melvilia.gamesdk.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * 保存图片到相册
 */
public class ImageSaveUtils {

    /**
     * Writes the bitmap as a PNG into the gallery through MediaStore (Pictures). From API 29 the
     * entry stays pending until the image is written, so the gallery never shows a half file.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        OutputStream out = null;
        try {
            ContentValues values = new ContentValues();
            // The name is "dy_" followed by the current epoch milliseconds, so separate saves get
            // different names unless they fall in the same millisecond.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "dy_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH and IS_PENDING exist only from API 29. Below that, the row goes to
                // the default images location and is visible as soon as it is inserted.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                // A null result means the provider refused the row. finally then has nothing to
                // close, because out is still null.
                return;
            }
            out = resolver.openOutputStream(uri);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.Images.Media.IS_PENDING, 0);
                // Clearing IS_PENDING makes the entry visible to other apps. It happens only after
                // the flush, so an exception earlier leaves the row pending, and the catch deletes
                // it.
                resolver.update(uri, done, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A half-written entry is taken out again.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            // finally runs after the catch, so on failure the row is deleted first and the stream
            // is closed afterwards.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
