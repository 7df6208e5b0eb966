/*
 * Reads a JSON channel config from the first entry of the app's own APK whose name starts with
 * META-INF/dychannel. The channel name and the IS_RED_SDK flag from it are kept in static fields,
 * so later calls skip the scan. hasChannelEntry scans another installed package's APK only to
 * learn whether such an entry exists.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * 通过解析apk文件获取渠道名等信息
 *
 */
public class ChannelUtil {
    private final static String CHANNEL_KEY = "CHANNEL";
    /**
     * Stays null or empty until a config with a non-empty CHANNEL is read; until then each call
     * scans the APK again.
     */
    private static String channelName;
    /**
     * -1 means not read yet; a read that finds the config stores its IS_RED_SDK, or 0 when the key
     * is absent. No config or a parse error leaves -1, so the next call reads again.
     */
    private static int redSdkFlag = -1;

    /**
     * 获取渠道名
     */
    public static String getChannelName(Context context) {
        if (TextUtils.isEmpty(channelName)) {
            try {
                String channelContent = readChannelConfig(context);
                //meta 中是否定义了渠道信息
                if (TextUtils.isEmpty(channelContent)) {
                    // No config: returns the cached value, which is still null or empty here.
                    return channelName;
                }
                JSONObject channel = new JSONObject(channelContent);
                channelName = channel.optString(CHANNEL_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return channelName;
    }

    public static int getRedSdkFlag(Context context) {
        if(redSdkFlag == -1){
            try{
                String channelContent = readChannelConfig(context);
                if(TextUtils.isEmpty(channelContent)){
                    return redSdkFlag;
                }

                JSONObject channel = new JSONObject(channelContent);
                redSdkFlag = channel.optInt("IS_RED_SDK");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return redSdkFlag;
    }

    private static String readChannelConfig(Context context) {
        //在apk文件中读取渠道配置文件

        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        String channelData = "";
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry in ZIP order is used; any name with this prefix counts.
                if (entryName.startsWith("META-INF/dychannel")) {
                    channelData = entryName;
                    //获取文件内容
                    BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    // readLine drops line breaks, so a multi-line file is joined into one line;
                    // JSON parsing is unaffected.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    channelData = sb.toString();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when no entry matches or reading fails.
        return channelData;
    }

    /**
     * 是否有指定包名的渠道文件
     */
    public static boolean hasChannelEntry(Context context, String targetPackageName) {
        // 获得包管理器

        try {
            PackageManager manager = context.getPackageManager();
            // 获取到应用信息
            ApplicationInfo applicationInfo = manager.getApplicationInfo(targetPackageName, 0);
            if (applicationInfo == null) {
                return false;
            }

            String sourceDir = applicationInfo.sourceDir;
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.startsWith("META-INF/dychannel")) {
                        // Returning from inside try still runs finally, so the ZIP file is closed.
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != zipFile) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return false;
        } catch (Exception e) {
        }

        return false;
    }

}
