/*
 * Protects requests in two ways: a lazily created RsaEncryptor encrypts text, and a parameter map
 * gets an HMAC-SHA256 signature keyed from the app identity. The encryptor is built once from
 * getPublicKey() and an MD5 of getSeedKey(), and encryptRsa triggers that build on first use.
 * Errors are printed and then become an empty string, or, for signing, leave the map without a
 * sign entry.
 */
package com.melvilia.gamesdk.util.crypto;

import com.melvilia.gamesdk.core.http.xutils.common.util.MD5;
import com.melvilia.gamesdk.util.AppIdentity;

import java.util.Map;

@Deprecated
public class RequestSigner {
    private static final String rsaPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDymP7AshSZpfXMKbI9EXYIqTBN1u5aI0dIx2zjXHPhehAfO/FT4rzfSDDbwEvarlBvIvxQE+Zi7kMam5nFohay/dsw5jYlRpNG7I6G6GzgnghjH/7d7F3InVQnhEwL1p7zsmSv8xiSZgTIpSBmIsnVRRYghdNt8jVVYTFgQuXmRwIDAQAB";
    private static RsaEncryptor rsaEncryptor;

    protected static void initRsa() {
        if (rsaEncryptor == null) {
            rsaEncryptor = new RsaEncryptor(getPublicKey(), MD5.md5(getSeedKey()));
        }
    }

    protected static String encryptRsa(String text) {
        if (rsaEncryptor == null) {
            initRsa();
        }
        try {
            // If encryption throws, the caller receives an empty string, not an exception.
            return rsaEncryptor.encrypt(text);
        } catch (Exception exp) {
            exp.printStackTrace();
            return "";
        }
    }

    protected static void sign(Map<String, String> map, String appKey) {
        try {
            // The HMAC key is the string returned by buildAppKey, and the signature is written
            // back into the caller's own map under the key sign.
            String sign = HmacSigner.sign(map, buildAppKey(appKey), "HMACSHA256");
            map.put("sign", sign);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    protected static String buildAppKey(String appKey) {
        try {
            return MD5.md5(AppIdentity.getAppSeed() + "DY" + AppIdentity.getAppKey());
        } catch (Exception exp) {
            exp.printStackTrace();
            return "";
        }
    }

    protected static String getSeedKey() {
        return rsaPublicKey;
    }

    protected static String getPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsBLrIF6VTJhdXpZL05101nxERAG9uEam9lARNR1fJMKh4lPxRG4VbCsI0obx3jvpEQOu0T54GkHrVWgita4Ip0VwLkgpB1+uDmKT0nUKsFz0DSXkb3qD035nwlUhrO3N6ECyxlWp+tmcD+KbhqdsQYavtkmTwMdFamJF0e9avrZWg3b/OposOkQCm1/4kGrB+RcSweaKzoZl7CGZgjiokS8uoND4EfyEqQYJQpj5rgaTx9JHfR305ZUPpAkqoZbtQAsKq6fdssh4jrGf0FbAdmktClpSkL4Q2LCvhoiGllcb+adXd/hdjXTbaZdodY/AMsmCDyk/sajnLUk8c19IpwIDAQAB";
    }
}
