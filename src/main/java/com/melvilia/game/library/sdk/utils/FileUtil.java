/*
 * Offers small file helpers: listing a directory by extension, creating an empty file, writing,
 * appending and reading whole files as bytes or text, and building a per-appId cache path. Errors
 * are printed and turned into false, null or an empty list instead of being thrown, so callers
 * must check return values.
 */
package com.melvilia.game.library.sdk.utils;

import com.melvilia.game.library.sdk.OpenApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * @param filePath   目录路径
     * @param suffixName 文件后缀名
     * @return
     */
    public List<String> getFileDir(String filePath, String suffixName) {
        List<String> imageFileList = new ArrayList<>();
        try {
            File path = new File(filePath);
            // listFiles gives null for a missing path or a non-directory; f.length then throws,
            // the catch prints it and an empty list comes back.
            File[] f = path.listFiles();
            for (int i = 0; i < f.length; i++) {
                File childFile = f[i];
                if (hasSuffix(childFile.getPath(), suffixName)) {
                    imageFileList.add(childFile.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageFileList;
    }


    /**
     * 判断文件后缀名是否匹配
     *
     * @param filePath  完整文件路径
     * @param suffixName 文件后缀名
     * @return
     */
    private boolean hasSuffix(String filePath, String suffixName) {
        // The extension is the text after the last dot, lowercased, and must equal suffixName
        // exactly: "/a/Photo.PNG" gives "png", which matches "png" but not "PNG" or ".png". A path
        // with no dot yields the whole lowercased path.
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
        return extension.equals(suffixName);
    }

    public static String createIfNotExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // Parent directories are not created, and a failure is only printed; the path is
                // returned either way.
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static boolean writeBytes(String path, byte[] bytes) {
        // Opening the stream truncates any existing file, so the bytes replace its content.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void appendToFile(String filePath, String content) {
        FileWriter writer = null;
        try {
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            writer = new FileWriter(filePath, true);
            // Opened in append mode, so existing content is kept and the text goes at the end.
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the writer is released even when the write fails.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] readBytes(String path) {
        try (FileInputStream fis = new FileInputStream(path)) {
            // The buffer is sized from available() and filled by a single read call.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a missing file, yields null.
        return null;
    }

    /**
     * Returns false if the charset is unsupported or the write fails.
     */
    public static boolean writeString(String path, String data, String charsetName) {
        try {
            // An unknown charset name throws here and ends up as a false return.
            byte[] bytes = data.getBytes(charsetName);
            return writeBytes(path, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String readString(String path, String charsetName) {
        // If readBytes returned null, the String constructor throws, the catch prints it and null
        // is returned.
        byte[] bytes = readBytes(path);
        try {
            return new String(bytes, charsetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取更新文件存放路径
     *
     * @return 文件路径
     */
    public static String getUpdatePath(String appId) {
        // Relies on the OpenApi singleton already holding a context; for appId "abc" the result is
        // <cacheDir>/rewardData/abc.txt. The rewardData folder is not created here.
        String basePath = OpenApi.getInstance().getContext().getCacheDir().getPath();
        return basePath + "/rewardData/" + appId + ".txt";
    }

}
