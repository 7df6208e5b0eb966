/*
 * Symmetric encryption with a transformation the caller chooses. encrypt returns the cipher text
 * as Base64 without line breaks, in bytes, and decrypt takes that Base64 string back to the plain
 * bytes. Both build their cipher through initCipher, which always passes an IV, so both need a
 * mode that takes one, such as CBC.
 */
package com.melvilia.gamesdk.app;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/3DES encryption. The key algorithm is the first part of the transformation, e.g. "desede" in
 * "desede/CBC/PKCS5Padding".
 */
public final class DesCipher {

    private DesCipher() {
    }

    /**
     * Returns the cipher text as Base64 text (no line breaks), in bytes.
     */
    public static byte[] encrypt(byte[] data, byte[] key, String transformation, byte[] iv) throws Exception {
        Cipher cipher = initCipher(Cipher.ENCRYPT_MODE, key, transformation, iv);
        return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
    }

    /**
     * Takes the Base64 text encrypt gave and returns the plain bytes.
     */
    public static byte[] decrypt(String data, byte[] key, String transformation, byte[] iv) throws Exception {
        Cipher cipher = initCipher(Cipher.DECRYPT_MODE, key, transformation, iv);
        // Base64.DEFAULT on decode also accepts text that contains line breaks.
        return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
    }

    private static Cipher initCipher(int mode, byte[] key, String transformation, byte[] iv) throws Exception {
        // The key algorithm is the text before the first slash, so "DES/CBC/PKCS5Padding" gives
        // "DES", and the key bytes must suit it.
        String algorithm = transformation.split("/")[0];
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return cipher;
    }
}
