/*
 * Small SDK helpers: an installed-app check through the package manager of OpenApi's context, a
 * browser opener, a random UUID without dashes, and checks of external storage state and free
 * space.
 */
package com.melvilia.game.library.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.melvilia.game.library.sdk.OpenApi;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.StorageUtils;

import java.util.UUID;

public class CommonUtils {

    /**
     * Whether the app is installed. Asks the package manager of the context stored by OpenApi.init.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // the catch turns that into false; flags 0 asks for no extra details.
            OpenApi.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 用浏览器打开链接
     */
    public static void startToBrowser(Context context, String url) {
        AppIdentity.openExternal(context, url);
    }

    /**
     * 32 hex characters, a random UUID without its dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * SD卡是否可用（已挂载）
     */
    public static boolean isCanUseSdCard() {
        return StorageUtils.isSdCardMounted();
    }

    /**
     * SD卡剩余空间是否不少于 sizeMb 兆
     */
    public static boolean checkSDAvailableSize(int sizeMb) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long cast keeps the product from overflowing int, since 4096 MB is 4294967296 bytes.
        // For example, sizeMb 10 needs 10485760 available bytes.
        return statFs.getAvailableBytes() >= (long) sizeMb * 1024 * 1024;
    }
}
