/*
 * Reports a finished rewarded-video reward to a fixed endpoint: the user, transaction, amount,
 * video code and extra go into a map with a sign, and the map is handed to OkRequest.post. Nothing
 * comes back to the caller, because the request callbacks are empty and any exception is only
 * printed.
 */
package com.melvilia.game.library.sdk.http;

import android.util.ArrayMap;
import android.util.Log;

import com.melvilia.game.library.sdk.utils.AppUtils;
import com.melvilia.game.library.sdk.utils.SignUtil;

import org.json.JSONObject;

/**
 * 广告奖励
 */
public class RewardAdApi {
    private static final String REWARD_VIDEO_CALLBACK_URL = "https://api.reward-sdk.example/advert/notify";
    private static final String SEC_KEY = "YOUR_SEC_KEY";

    public static void verifyReward(String userId, String transId, String rewardAmount, String videoCode, String extra) {
        try {
            Log.e(" json__slt  ", "   showRewardedVideo extra = " + extra);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("extra", extra);
            params.put("video_code", videoCode);
            params.put("reward_amount", rewardAmount);
            params.put("user_id", userId);
            params.put("trans_id", transId);
            // The sign covers only SEC_KEY and transId joined by a colon, so for transId T1 the
            // hashed text is SEC_KEY followed by ":T1".
            params.put("sign", SignUtil.SHA256(SEC_KEY + ":" + transId));

            // The full parameter map is logged only in debug builds.
            if (AppUtils.isAppDebug()) {
                Log.i("json__slt", "  showRewardedVideo  发起请求  url = " + REWARD_VIDEO_CALLBACK_URL + "  params = " + new JSONObject(params).toString());
            }

            OkRequest.post(params, REWARD_VIDEO_CALLBACK_URL, new OkHttpCallback() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFailure(String code, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
