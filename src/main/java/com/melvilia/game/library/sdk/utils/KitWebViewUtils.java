/*
 * Decodes Base64 image text from a web page into a Bitmap.
 */
package com.melvilia.game.library.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class KitWebViewUtils {

    /**
     * Turns a Base64 image from the web page into a Bitmap. A leading "data:image/png;base64,"
     * style prefix is dropped; text that is not an image gives null.
     */
    public static Bitmap getBitmap(String base64) {
        int index = base64.indexOf("base64,");
        // Only the text after the first "base64," is decoded, so "data:image/png;base64,xyz"
        // becomes "xyz"; text without the marker is decoded whole.
        if (index >= 0) {
            base64 = base64.substring(index + "base64,".length());
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
