/*
 * Receives WeChat's result when the player comes back from WeChat. Both onCreate and onNewIntent
 * hand the intent to the WeChat API from WxLoginManager, which calls onReq or onResp on this
 * activity. onResp sends a granted auth code to WxLoginManager to request an access token, and
 * reports an unfinished auth to the waiting listener. Every path finishes the activity.
 */
package com.melvilia.example.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvilia.gamesdk.wx.WxLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面：微信授权后带着 code 回到这里，交给 SDK 换取 access_token；未授权的结果也交给 SDK
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxLoginManager.getInstance().getWxApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        WxLoginManager.getInstance().getWxApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WxLoginManager.LoginListener listener = WxLoginManager.getInstance().getListener();
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxLoginManager.getInstance().requestAccessToken(((SendAuth.Resp) resp).code);
        } else if (resp instanceof SendAuth.Resp && listener != null) {
            // 玩家在微信里取消或拒绝授权：交给 SDK，结束这次微信登录或绑定
            listener.onError(resp.errCode, resp.errStr);
        } else {
            // Reached for a response that is not an auth response, or for an auth failure when no
            // listener is waiting.
            System.out.println("[game] 微信授权未完成: errCode=" + resp.errCode);
        }
        finish();
    }
}
