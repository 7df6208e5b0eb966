/*
 * Stand-in for Mob SecVerify (sign-in stand-in). One-key verify is supported only where the host
 * reports a SIM line number (TelephonyManager.getLine1Number() of the Mob context is not empty).
 * Then preVerify succeeds and verify opens the authorisation page (OAuthPageActivity), whose login
 * button completes verify with tokens made for that number and whose back key cancels it; otherwise
 * both fail through their callback, with no page. Callbacks come on the main looper.
 */
package com.mob.secverify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.LandUiSettings;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;

import java.nio.charset.Charset;

public class SecVerify {

    /** The host reports no SIM line number (no SIM, no permission, or the number is unknown). */
    private static final int CODE_UNSUPPORTED = 6001001;

    /** The verify that the open page's login button completes. */
    private static VerifyCallback pending;
    static Activity page;

    public static boolean isVerifySupport() {
        return !TextUtils.isEmpty(lineNumber());
    }

    public static void preVerify(final PreVerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Support is decided only from the SIM line number read on this device. The real
                // SDK pre-verifies by asking the mobile carrier over the mobile network.
                if (isVerifySupport()) {
                    callback.onComplete(null);
                } else {
                    callback.onFailure(unsupported());
                }
            }
        });
    }

    public static void verify(final VerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isVerifySupport()) {
                    callback.onFailure(unsupported());
                    return;
                }
                pending = callback;
                Context context = MobSDK.getContext();
                context.startActivity(new Intent(context, OAuthPageActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /**
     * The page's login button: closes the page and completes the pending verify for the SIM number.
     */
    static void login() {
        VerifyCallback callback = pending;
        pending = null;
        finishOAuthPage();
        String number = lineNumber();
        if (TextUtils.isEmpty(number)) {
            callback.onFailure(unsupported());
            return;
        }
        // token carries the number and the time it was issued; opToken ties the two
        long time = System.currentTimeMillis();
        // This token is plain Base64 of the number and the time, so the number can be read back on
        // the device, as DyMobApi.getPhoneNum does. The real SDK's tokens are opaque, and the
        // number is got by exchanging them on a server.
        String token = Base64.encodeToString((number + "|" + time).getBytes(Charset.forName("UTF-8")),
                Base64.NO_WRAP);
        String opToken = Long.toHexString(time) + Integer.toHexString(number.hashCode());
        callback.onComplete(new VerifyResult(opToken, token, operatorName()));
    }

    /**
     * The page's back key: closes the page and reports the pending verify, if any, as cancelled.
     */
    static void cancel() {
        VerifyCallback callback = pending;
        pending = null;
        finishOAuthPage();
        if (callback != null) {
            callback.onUserCanceled();
        }
    }

    /**
     * The page is plain (see OAuthPageActivity), so the look it is given is not kept; nor is the
     * debug switch, and the page has no other-login button to finish on.
     */
    public static void setUiSettings(UiSettings settings) {
    }

    public static void setLandUiSettings(LandUiSettings settings) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void otherLoginAutoFinishOAuthPage(boolean autoFinish) {
    }

    public static void finishOAuthPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    /**
     * The page shows the views registered when it opens, so there is nothing to refresh.
     */
    public static void refreshOAuthPage() {
    }

    private static VerifyException unsupported() {
        return new VerifyException(CODE_UNSUPPORTED, "本机号码不可用，无法一键登录");
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String lineNumber() {
        TelephonyManager tm = telephony();
        if (tm == null) {
            return null;
        }
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            // Without the phone permission the number cannot be read: not supported
            return null;
        }
    }

    private static String operatorName() {
        TelephonyManager tm = telephony();
        return tm == null ? "" : tm.getSimOperatorName();
    }

    private static TelephonyManager telephony() {
        Context context = MobSDK.getContext();
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
