/*
 * Wraps one AES/CBC/PKCS5Padding Cipher whose key and IV come from hashing seed strings. Text is
 * encrypted to Base64 and decrypted back to UTF-8. The constructor chain ends by choosing the key
 * hash, then the IV, then creating the Cipher. Every encrypt or decrypt call re-initialises that
 * one shared Cipher in the needed mode before doFinal. Failures surface as a RuntimeException that
 * carries only the original message.
 */
package com.melvilia.gamesdk.util.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen zero bytes, exactly one AES block, used whenever no IV seed is given.
     */
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    private Cipher cipher;
    private Key key;
    private IvParameterSpec iv;

    public AesCipher(String seed) {
        this(seed, 128);
    }

    public AesCipher(String seed, int keySize) {
        this(seed, keySize, null);
    }

    public AesCipher(String seed, int keySize, String ivSeed) {
        // Any keySize other than 256 falls back to MD5, so 128, 192 or 0 all give a 16-byte
        // AES-128 key. A keySize of 256 gives a 32-byte SHA-256 digest and so an AES-256 key.
        if (keySize == 256) {
            this.key = new SecretKeySpec(hashString("SHA-256", seed), ALGORITHM);
        } else {
            this.key = new SecretKeySpec(hashString("MD5", seed), ALGORITHM);
        }
        if (ivSeed != null) {
            // MD5 always yields 16 bytes, exactly the AES block size that a CBC IvParameterSpec
            // needs.
            this.iv = new IvParameterSpec(hashString("MD5", ivSeed));
        } else {
            this.iv = ZERO_IV;
        }
        initCipher();
    }

    private static byte[] hashString(String algorithm, String seed) {
        try {
            return digest(algorithm, seed.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] digest(String algorithm, byte[] seed) {
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            digester.update(seed);
            return digester.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initCipher() {
        try {
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String srcData) {
        try {
            return encrypt(srcData.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(byte[] srcData) {
        try {
            // Initialising before each doFinal resets the Cipher to this key, IV and mode, because
            // a previous decrypt call may have left it in DECRYPT_MODE.
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
            return new String(Base64.encode(this.cipher.doFinal(srcData), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String srcData) {
        try {
            return decrypt(Base64.decode(srcData, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] srcData) {
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
            return new String(this.cipher.doFinal(srcData), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encryptWithDefaults(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text is returned exactly as given, without being encrypted.
            return text;
        }
        AesCipher aes = new AesCipher("****************", 128, "################");
        return aes.encrypt(text);
    }

    public static String decryptWithDefaults(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        AesCipher aes = new AesCipher("****************", 128, "################");
        try {
            return aes.decrypt(text);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
