// Stand-in for the Umeng share SDK's UMImage: an image to share, from a file or a Bitmap, as
// ShareApi builds it. Before a share the image is written into the app's cache
// (cache/umeng_share/), the one place the share hands to the receiving app.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes only a File or a Bitmap; the Umeng SDK's UMImage also accepts an image URL, a drawable
 * resource id or a byte array.
 */
public class UMImage {

    private final Context context;
    private final File file;
    private final Bitmap bitmap;

    public UMImage(Context context, File file) {
        this.context = context;
        this.file = file;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.file = null;
        this.bitmap = bitmap;
    }

    /**
     * Writes the image into cache/umeng_share/ (emptied first, so only the newest is kept) and
     * returns that file. A missing file or a null Bitmap throws IOException.
     */
    public File toShareFile() throws IOException {
        File dir = new File(context.getCacheDir(), "umeng_share");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String stamp = "share_" + System.currentTimeMillis();
        if (file != null) {
            File out = new File(dir, stamp + "_" + file.getName());
            try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
            return out;
        }
        if (bitmap == null) {
            throw new IOException("image is empty");
        }
        File out = new File(dir, stamp + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("cannot encode the image");
            }
        }
        return out;
    }
}
