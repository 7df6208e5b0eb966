/*
 * Posts a heartbeat to PLAY_HEART carrying the current UserSession's game id and user key, read at
 * call time; the caller's callback gets the reply.
 */
package com.melvilia.gamesdk.indulge;

import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class HeartRequest {
    public void sendHeartbeat(ResultCallback callback) {
        String userKey = UserSession.getInstance().getUserKey();
        String gameId = UserSession.getInstance().getGameId();
        Map<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("userKey", userKey);
        HttpClient.post(params, ApiUrls.PLAY_HEART, callback);
    }
}
