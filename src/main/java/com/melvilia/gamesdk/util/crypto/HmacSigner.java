/*
 * Builds a canonical text from a parameter map, runs it through the named Mac keyed with the UTF-8
 * key bytes, and converts the raw MAC to hex with toHex.
 */
package com.melvilia.gamesdk.util.crypto;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request map: its entries in key order, joined as "k1=v1&k2=v2", MACed with the key.
 * Entries whose value is null and the "sign" entry itself are left out.
 */
public class HmacSigner {

    /**
     * algorithm is a Mac name such as "HMACSHA256". Returns the MAC as lower-case hex.
     */
    public static String sign(Map<String, String> map, String key, String algorithm) throws Exception {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys in case-sensitive String order, so "B" comes before "a". For
        // example, {b=2, a=1, sign=x} gives "a=1&b=2". A null key makes the copy throw. Values are
        // not URL-encoded, so an "&" inside a value becomes part of the signed text.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (entry.getValue() == null || "sign".equals(entry.getKey())) {
                continue;
            }
            if (text.length() > 0) {
                text.append("&");
            }
            text.append(entry.getKey()).append("=").append(entry.getValue());
        }
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
        return toHex(mac.doFinal(text.toString().getBytes("UTF-8")));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes the byte unsigned, so -1 prints as "ff", and %02x pads 10 to
            // "0a". A 32-byte MAC therefore gives 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
