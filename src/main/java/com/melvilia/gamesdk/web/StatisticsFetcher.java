/*
 * Asks the server for per-category counts for the current game and user and reports their sum
 * through a callback. The callback receives 0 on any failure.
 */
package com.melvilia.gamesdk.web;

import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsFetcher {

    public interface CountCallback {
        void onCount(int count);
    }

    /**
     * If the callback is null, the request still runs but no result is delivered.
     */
    public void fetchCount(final CountCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", UserSession.getInstance().getGameId());
        params.put("userkey", UserSession.getInstance().getUserKey());
        HttpClient.post(params, ApiUrls.STATISTIC_NUMS, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((String) data);
            }

            public void handleResult(String content) {
                // The total stays 0 unless the response is a success. Missing fields count as 0
                // through optInt, so counts 2, 0, 1 and 3 with game_zone_nums absent give 6.
                int total = 0;
                if (JsonUtils.isSuccess(content)) {
                    JSONObject jsonObject = JsonUtils.getDataObject(content);
                    int giftNums = jsonObject.optInt("gift_pack_nums");  // 礼包数
                    int contentNums = jsonObject.optInt("content_nums");    // 内容数
                    int noticeNums = jsonObject.optInt("notice_nums");     // 公告数
                    int messageNums = jsonObject.optInt("message_nums");    // 消息数
                    int gameZoneNums = jsonObject.optInt("game_zone_nums");   // 游戏专区数
                    total = giftNums + contentNums + noticeNums + messageNums + gameZoneNums;
                }
                if (callback != null) {
                    callback.onCount(total);
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Errors report 0 instead of propagating, so a caller cannot tell a failed request
                // from an empty result.
                if (callback != null) {
                    callback.onCount(0);
                }
            }
        });
    }
}
