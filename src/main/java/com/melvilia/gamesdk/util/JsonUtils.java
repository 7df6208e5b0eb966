package com.melvilia.gamesdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON工具类，提供JSON字符串解析功能
 */
public class JsonUtils {

    private static final String SUCCESS_CODE = "0";

    /**
     * Never returns null; unparsable input gives an empty object.
     */
    public static JSONObject toJsonObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Returns the "data" object. Returns an empty object when that field is absent, is not an
     * object, or the input cannot be parsed.
     */
    public static JSONObject getDataObject(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.optJSONObject("data") == null ? new JSONObject() : jsonObject.optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public static JSONArray getDataArray(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.optJSONArray("data") == null ? new JSONArray() : jsonObject.optJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public static boolean isSuccess(String jsonStr) {
        try {
            JSONObject jsData = new JSONObject(jsonStr);
            String code = jsData.optString("code");
            // Accepts either code "0" or status_code "200", covering two response shapes. Missing
            // keys read as empty strings and count as failure.
            return SUCCESS_CODE.equals(code) || "200".equals(jsData.optString("status_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getCode(String jsonStr) {
        try {
            JSONObject jsData = new JSONObject(jsonStr);
            return jsData.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Falls back to the raw input when it is not JSON, so non-JSON error bodies can still be
     * shown.
     */
    public static String getMessage(String jsonStr) {
        try {
            JSONObject jsData = new JSONObject(jsonStr);
            return jsData.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Code 1001 with message "fail" gives "(1001)fail". Missing keys give empty parts, down to
     * "()".
     */
    public static String getCodeAndMessage(String jsonStr) {
        try {
            JSONObject jsData = new JSONObject(jsonStr);
            String code = jsData.optString("code");
            String message = jsData.optString("message");
            return "(" + code + ")" + message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
