/*
 * Encrypts and decrypts strings with triple-DES (desede/CBC/PKCS5Padding) through DesCipher, using
 * a key and an IV both cut from the front of KEY_SOURCE, so the two directions share the same
 * material. Empty input and any failure give an empty string rather than an exception.
 */
package com.melvilia.gamesdk.util;

import android.text.TextUtils;

import com.melvilia.gamesdk.app.DesCipher;

public class DesUtils {
    public static final String KEY_SOURCE = "AB9CD8EF7GH6IJ5KL4MN3OP2QR1ST0UVWXYZ";

    public static String encrypt(String src) {
        try {
            if (TextUtils.isEmpty(src)) {
                return "";
            }
            String key = getKey24();
            String iv = getIv8();
            return new String(DesCipher.encrypt(src.getBytes(), key.getBytes(), "desede/CBC/PKCS5Padding", iv.getBytes()));
        } catch (Exception exp) {
            exp.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        try {
            String key = getKey24();
            String iv = getIv8();
            return new String(DesCipher.decrypt(src, key.getBytes(), "desede/CBC/PKCS5Padding", iv.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first 24 ASCII characters become 24 key bytes, the length desede takes for three 8-byte
     * DES keys.
     */
    private static String getKey24() {
        return KEY_SOURCE.substring(0, 24);
    }

    private static String getIv8() {
        return KEY_SOURCE.substring(0, 8);
    }
}
