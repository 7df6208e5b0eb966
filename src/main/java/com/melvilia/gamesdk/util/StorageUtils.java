package com.melvilia.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 存储目录工具类，提供SDK目录的获取与创建
 */
public class StorageUtils {

    private static String externalDir;
    private static String sdkDir;

    /**
     * On API 29 and above the SDK uses the app's external Downloads directory, or the files
     * directory if that throws. Below API 29 it uses a folder on external storage when mounted,
     * otherwise the app data directory. All paths end with "/".
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                sdkDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
            } catch (Exception e) {
                e.printStackTrace();
                sdkDir = context.getFilesDir().getAbsolutePath() + "/";
            }
        } else {
            if (isSdCardMounted()) {
                sdkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.melvilia.gamesdk/db/";
            } else {
                sdkDir = context.getApplicationInfo().dataDir + "/db/";
            }
        }
        ensureSdkDir();
    }

    private static void ensureSdkDir() {
        getSdkDir();
    }

    /**
     * The directory is created on every call, so it exists whenever this returns after init.
     */
    public static String getSdkDir() {
        createDir(sdkDir);
        return sdkDir;
    }

    /**
     * 获取SDK外部目录路径
     */
    public static String getExternalDir(Context context) {
        try {
            // The path is computed once and cached, then created on every call.
            if (TextUtils.isEmpty(externalDir)) {
                externalDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/com.melvilia.gamesdk/";
            }
            createDir(externalDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return externalDir;
    }

    /**
     * 创建文件夹
     */
    public static void createDir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机是否插入sd卡
     */
    public static boolean isSdCardMounted() {
        try {
            return Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
