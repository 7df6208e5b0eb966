/*
 * Turns a request failure into a code and message pair for callers and listeners. getErrorCode
 * maps known exception types to fixed codes, describe joins the pair as "(code) message", and
 * toJson wraps it in a JSON object. A null throwable gives code -100 and a fixed fallback message.
 */
package com.melvilia.gamesdk.http;

import com.melvilia.gamesdk.core.http.xutils.ex.HttpException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpErrorUtils {

    public static String describe(Throwable ex) {
        if (ex == null) {
            return "其他错误";
        }
        return "(" + getErrorCode(ex) + ") " + getErrorMessage(ex);
    }

    public static String getErrorMessage(Throwable ex) {
        if (ex == null) {
            return "其他错误";
        }
        // Can be null when the exception has no message, and describe then shows "(code) null".
        return ex.getMessage();
    }

    public static String getErrorCode(Throwable ex) {
        if (ex == null) {
            return "-100";
        }
        // Checks run in order and only the first match counts. An HttpException carries the
        // response status, so a 404 gives "404". Any type not listed gives "-100".
        if (ex instanceof HttpException) {
            return ((HttpException) ex).getCode() + "";
        }
        if (ex instanceof UnknownHostException) {
            return "701";
        }
        if (ex instanceof UnknownServiceException) {
            return "702";
        }
        if (ex instanceof NullPointerException) {
            return "703";
        }

        if (ex instanceof TimeoutException || ex instanceof SocketTimeoutException) {
            return "704";
        }


        return "-100";
    }

    public static String toJson(Throwable ex) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", getErrorCode(ex));
            jsonObject.put("message", getErrorMessage(ex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
