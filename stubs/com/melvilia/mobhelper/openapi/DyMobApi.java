/*
 * Stand-in for the maker's phone-login helper (DyMobApi). One-key login goes through the Mob
 * SecVerify stand-in; the numbers logged in with are kept on this device, newest first, as a JSON
 * array under PrefsUtils.KEY_MOB_PHONE_LIST.
 */
package com.melvilia.mobhelper.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.melvilia.gamesdk.login.phone.MobLoginHelper;
import com.melvilia.gamesdk.util.LogUtils;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.mob.secverify.PreVerifyCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.common.exception.VerifyException;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DyMobApi {

    private static final int CODE_BAD_TOKEN = -1;

    /**
     * The Mob app key of this game, read the way MobLoginHelper reads it.
     */
    public static String getMobAppKey(Context context) {
        return MobLoginHelper.getMobAppKey(context);
    }

    /**
     * 1 when this device can pre-verify for one-key login, else 0; told on the main looper.
     */
    public static void canUseMobVerify(Context context, final OnUseMobCallback callback) {
        SecVerify.preVerify(new PreVerifyCallback() {
            @Override
            public void onComplete(Void data) {
                callback.onUseCallback(1);
            }

            @Override
            public void onFailure(VerifyException e) {
                LogUtils.log("json", "mob preVerify = " + e.getCode() + e.getMessage());
                callback.onUseCallback(0);
            }
        });
    }

    public static boolean hasMobHistory(Context context) {
        return !getHistoryPhoneList(context).isEmpty();
    }

    /**
     * The numbers logged in with, newest first; an empty list when there are none.
     */
    public static List<String> getHistoryPhoneList(Context context) {
        List<String> list = new ArrayList<String>();
        String json = PrefsUtils.getString(context, PrefsUtils.KEY_MOB_PHONE_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Puts the number first in the history (once only).
     */
    public static void uploadMobData(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        List<String> list = getHistoryPhoneList(context);
        list.remove(phone);
        list.add(0, phone);
        PrefsUtils.putString(context, PrefsUtils.KEY_MOB_PHONE_LIST, new JSONArray(list).toString());
    }

    /**
     * The number the verify tokens were made for. The SecVerify stand-in's token is Base64 of
     * "number|time" and its opToken the hex time followed by the hex hash of the number; a pair
     * that does not agree is refused. The number found is added to the history.
     */
    public static void getPhoneNum(Context context, DyMobVerifyResult result, OnPhoneCallback callback) {
        String phone = null;
        try {
            String decoded = new String(Base64.decode(result.getToken(), Base64.NO_WRAP), Charset.forName("UTF-8"));
            int split = decoded.lastIndexOf('|');
            if (split > 0) {
                String number = decoded.substring(0, split);
                long time = Long.parseLong(decoded.substring(split + 1));
                String opToken = Long.toHexString(time) + Integer.toHexString(number.hashCode());
                if (opToken.equals(result.getOpToken())) {
                    phone = number;
                }
            }
        } catch (RuntimeException e) {
            // Not Base64 or no number in it: refused below
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(phone)) {
            callback.onFailure(CODE_BAD_TOKEN, "取号失败，请使用其他方式登录");
            return;
        }
        uploadMobData(context, phone);
        callback.onSuccess(phone);
    }
}
