/*
 * Small file helpers for listing a directory by extension, creating an empty file, and reading or
 * writing whole files as bytes or as text in a named charset. The string methods are built on the
 * byte methods, so readString and writeString inherit their failure results.
 * listFilesWithExtension is an instance method, while the others are static. Every method prints
 * caught exceptions and returns a sentinel instead of throwing.
 */
package com.melvilia.gamesdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers that catch I/O errors and report failure as false, null or an empty list.
 */
public class FileUtils {

    /**
     * Returns the paths of direct children whose extension matches. A missing path or a
     * non-directory gives an empty list through the catch. Only the file name is lower-cased, so
     * the extension argument must be lowercase.
     */
    public List<String> listFilesWithExtension(String filePath, String extension) {
        List<String> files = new ArrayList<String>();
        try {
            File[] childFiles = new File(filePath).listFiles();
            for (int i = 0; i < childFiles.length; i++) {
                File f = childFiles[i];
                // The check runs on the full child path rather than on the bare name, and the
                // order of the list follows the order listFiles returns.
                if (hasExtension(f.getPath(), extension)) {
                    files.add(f.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * For "a/Photo.PNG", the text after the last dot is "PNG". That lower-cases to "png", so it
     * matches the extension "png" but never "PNG".
     */
    private boolean hasExtension(String path, String extension) {
        // Takes the text after the last dot. With no dot the whole path is compared, so "a/readme"
        // against "txt" does not match.
        return path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase().equals(extension);
    }

    /**
     * Returns the path unchanged whether or not creation succeeded. Parent directories are not
     * created.
     */
    public static String createFileIfAbsent(String filePath) {
        File file = new File(filePath);
        // If a file or a directory already exists at the path, nothing is done to it.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    public static boolean writeBytes(String filePath, byte[] bytes) {
        // FileOutputStream truncates the file when it opens, so a write that fails can leave the
        // file empty or partial. try-with-resources still closes the stream.
        try (FileOutputStream stream = new FileOutputStream(filePath)) {
            stream.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] readBytes(String filePath) {
        try (FileInputStream stream = new FileInputStream(filePath)) {
            // The whole file is read into one buffer sized by available().
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A read failure is marked by null, not by an empty array. An empty file gives a
        // zero-length array, so callers must check for null to detect an unreadable file.
        return null;
    }

    /**
     * Overwrites the file. Returns false if the charset is unsupported or the write fails.
     */
    public static boolean writeString(String filePath, String str, String charset) {
        try {
            // An unknown charset name makes getBytes throw an UnsupportedEncodingException, which
            // is caught here. A write failure already arrives as false from writeBytes.
            return writeBytes(filePath, str.getBytes(charset));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the file cannot be read or the charset is unknown.
     */
    public static String readString(String filePath, String charset) {
        byte[] bytes = readBytes(filePath);
        String result = null;
        try {
            // If readBytes returned null, this constructor throws and result stays null. An
            // unknown charset name takes the same path.
            result = new String(bytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
