/*
 * Encrypts short text under one RSA public key. The constructor parses the key once, and each
 * encrypt call builds a fresh Cipher and random source, so one instance can serve many calls. The
 * seed field only affects the random source used for padding.
 */
package com.melvilia.gamesdk.util.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption. The public key is Base64 X.509 (SubjectPublicKeyInfo) text; the seed
 * is mixed into the random source of the padding.
 */
public class RsaEncryptor {
    /**
     * PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit key encrypts at most 245 UTF-8 bytes per
     * call. Longer text makes doFinal throw.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private final PublicKey publicKey;
    private final String seed;

    public RsaEncryptor(String publicKey, String seed) {
        try {
            byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
            // If the bytes do not parse as an X.509 RSA key, the constructor throws a
            // RuntimeException that carries only the original message, not its cause.
            this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        this.seed = seed;
    }

    /**
     * UTF-8 text in, Base64 (no line breaks) cipher text out.
     */
    public String encrypt(String text) throws Exception {
        SecureRandom random = new SecureRandom();
        // The seed is applied before the cipher draws any padding bytes from this random. With a
        // null seed, the random is used as created.
        if (seed != null) {
            random.setSeed(seed.getBytes("UTF-8"));
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, random);
        // NO_WRAP keeps the output on one line. A 2048-bit key always gives 256 bytes, which
        // encode to 344 Base64 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
