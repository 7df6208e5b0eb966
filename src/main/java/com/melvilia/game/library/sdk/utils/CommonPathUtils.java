/*
 * Builds the app's share-image and download directory paths, creating the folders when absent and
 * returning each path with a trailing slash. initAllPath calls both getters only to create the
 * folders.
 */
package com.melvilia.game.library.sdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CommonPathUtils {
    public static void initAllPath(Context cx) {
        getShareImgPath(cx);
        getDownloadPath(cx);
    }

    /**
     * 分享图片路径, 外部路径,
     *
     * @param cx context
     * @return
     */
    public static String getShareImgPath(Context cx) {
        // Placed under the external storage root in a folder named after the package.
        String shareImgPath = Environment.getExternalStorageDirectory()
                .getPath() + "/" + cx.getApplicationInfo().packageName + "/shareImage/";
        File file = new File(shareImgPath);
        try {
            // A failed mkdirs is not checked, so the path is returned even if the folder was not
            // created.
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareImgPath;
    }

    /**
     * 下载目录
     *
     * @param cx context
     * @return
     */
    public static String getDownloadPath(Context cx) {
        String path;
        // External /download/ is used only when an SD card is usable and checkSDAvailableSize(100)
        // passes; otherwise the app's internal files directory with /app/ is used.
        if (CommonUtils.isCanUseSdCard() && CommonUtils.checkSDAvailableSize(100)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/download/";
        } else {
            path = cx.getFilesDir().getPath() + "/app/";
        }
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
