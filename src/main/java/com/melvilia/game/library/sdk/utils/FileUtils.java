/*
 * Copies a readable regular file to a target path in 1 KB chunks, returning true on success and
 * false when the source is missing, not a file, unreadable, or any I/O step throws.
 */
package com.melvilia.game.library.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {
    /**
     * 复制文件
     *
     * @param copyPath  源文件路径
     * @param targetPath 目标文件路径
     * @return boolean true复制成功，false复制失败
     */
    public static boolean copyFile(String copyPath, String targetPath) {
        try {
            //得到要复制的文件
            File file = new File(copyPath);
            //如果文件存在并且可读
            if (file.exists() && file.isFile() && file.canRead()) {
                try (//输入流
                     FileInputStream fi = new FileInputStream(copyPath);
                     //输出流
                     FileOutputStream fos = new FileOutputStream(targetPath)) {
                    //定义读取长度
                    int len;
                    //定义缓冲区
                    byte[] buffer = new byte[1024];
                    //循环读取并写入targetPath
                    while (-1 != (len = fi.read(buffer))) {
                        // Only len bytes are written, so the last partial chunk is copied exactly
                        // without padding.
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                }
                return true;
            } else {
                //文件不存在或不可读
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
