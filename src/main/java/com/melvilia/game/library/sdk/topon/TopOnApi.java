/*
 * Drives TopOn rewarded-video ads: init configures and starts the SDK, preloadRewardVideoAd
 * fetches an ad in the background and stamps rewardLoadTime on success, and loadRewardVideoAd
 * shows a ready, still-fresh ad or else loads one and shows it once loaded. Play events are
 * forwarded to an OnVideoCallback as event names such as onAdShow, onVideoComplete, onVideoError
 * and onAdClose. A granted reward is sent to RewardAdApi.verifyReward under a per-play UUID order
 * id, and that same id is the onVideoComplete payload. init must run first, since both ad methods
 * return early otherwise, and closing a played ad starts the next preload.
 */
package com.melvilia.game.library.sdk.topon;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.melvilia.game.library.sdk.csj.OnVideoCallback;
import com.melvilia.game.library.sdk.http.RewardAdApi;
import com.melvilia.game.library.sdk.utils.CommonUtils;
import com.melvilia.game.library.sdk.utils.StringUtils;

/**
 * Wraps the TopOn rewarded-video SDK. isLoading lets only one play request run at a time;
 * rewardLoadTime is the moment the last preload succeeded, or 0 when no fresh preload exists.
 */
public class TopOnApi {

    private boolean isLoading;
    /**
     * Overwritten by loadRewardVideoAd with its codeId, so later preloads use the code of the last
     * play request.
     */
    private String mRewardVideoCode;
    /**
     * Set only by init and never cleared; both ad methods refuse to run while it is false.
     */
    private boolean isInited;
    private long rewardLoadTime;
    // 广告有效期默认 30 分钟
    private long rewardVideoValidTime = 30 * 60 * 1000;

    /**
     * 初始化SDK
     */
    public void init(Application cx, String appId, String appKey, String channel, boolean isDebug) {
        //开启日志
        ATSDK.setNetworkLogDebug(isDebug);

        //检测各类常见集成问题，辅助解决
        ATSDK.integrationChecking(cx);

        //Topon渠道
        ATSDK.setChannel(channel);

        //初始化SDK
        ATSDK.init(cx, appId, appKey);
        isInited = true;
    }

    /**
     * 设置激励视频代码位
     */
    public void setRewardVideoCode(String rewardVideoCode) {
        // Also called from loadRewardVideoAd, which is how the preload after a close picks up the
        // played code.
        this.mRewardVideoCode = rewardVideoCode;
    }

    /**
     * 设置激励视频广告有效期
     * 单位毫秒，默认1800000毫秒
     */
    public void setRewardVideoValidTime(long rewardVideoValidTime) {
        // Any value is accepted; zero or a negative value makes adIsActive false for any stamp, so
        // every play request loads a fresh ad.
        this.rewardVideoValidTime = rewardVideoValidTime;
    }

    /**
     * Freshness is the age of the last successful preload. With the default 1,800,000 ms, an ad
     * loaded at T is active at T+1,000,000 because 1,000,000 < 1,800,000; after a reset to 0 the
     * difference is the whole epoch time, so it is never active.
     */
    private boolean adIsActive() {
        return getCurrentTime() - rewardLoadTime < rewardVideoValidTime;
    }

    /**
     * 预加载激励广告
     */
    public void preloadRewardVideoAd(Activity activity) {
        // Missing setup is reported only by printing a stack trace; the caller gets no return
        // value or callback.
        if (!isInited) {
            new SDKInitException("TopOn：请先初始化SDK，调用init()方法").printStackTrace();
            return;
        }
        if (StringUtils.isEmpty(mRewardVideoCode)) {
            new SDKInitException("代码位不能为空，请调用setRewardVideoCode()").printStackTrace();
            return;
        }
        // Each preload builds its own ad object, and its listener only records whether loading
        // succeeded.
        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, mRewardVideoCode);
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            // A successful load stamps the time adIsActive measures from, while a failed load
            // clears it so the next play request loads again.
            @Override
            public void onRewardedVideoAdLoaded() {
                // 广告数据加载成功回调
                saveRewardTime();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // 广告数据加载失败回调
                resetRewardTime();
            }

            // Playback events are ignored here; this listener only tracks preload state.
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {

            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {

            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {

            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {

            }

            @Override
            public void onReward(ATAdInfo entity) {

            }
        });
        /** 加载请求广告 **/
        rewardVideoAd.load();
    }

    /**
     * 播放激励视频广告
     */
    public void loadRewardVideoAd(Activity activity, String userId, String codeId, String rewardAmount, String ext,
                                  OnVideoCallback onVideoCallback) {
        if (!isInited) {
            new SDKInitException("TopOn：请先初始化SDK，调用init()方法").printStackTrace();
            return;
        }
        // A request made while another is pending is dropped without calling onVideoCallback.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // codeId replaces the stored code before the ad object is built from it.
        setRewardVideoCode(codeId);
        // One order id per play request; the same value goes to verifyReward and is the
        // onVideoComplete payload.
        final String orderId = CommonUtils.getUUID();
        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, mRewardVideoCode);
        Log.e("showRewardedVideo=","loadRewardVideoAd  code = " + mRewardVideoCode);
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {


            // Set by onReward and cleared when completion is reported, so onVideoComplete is sent
            // at most once even though both play end and close check it.
            private boolean isCanGetAward;
            @Override
            public void onRewardedVideoAdLoaded() {
                // Reached after a load started below; the ad is shown straight away and the stamp
                // is cleared because this ad is now used up.
                Log.e("showRewardedVideo=","onRewardedVideoAdLoaded=== isCanGetAward = " + isCanGetAward);
                resetRewardTime();
                rewardVideoAd.show(activity);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // Clearing the flag lets a new play request through after a load failure.
                isLoading = false;
                Log.e("showRewardedVideo=","onRewardedVideoAdFailed=== msg = " + adError.getFullErrorInfo());
                if (onVideoCallback != null) {
                    onVideoCallback.onVideoCallback("onVideoError",
                            "视频错误 code=" + adError.getCode() + " mgs=" + adError.getDesc());
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                Log.e("showRewardedVideo=","onRewardedVideoAdPlayStart=== isCanGetAward = " + isCanGetAward);
                if (onVideoCallback != null) {
                    onVideoCallback.onVideoCallback("onAdShow", "视频展示");
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                Log.e("showRewardedVideo=","onRewardedVideoAdPlayEnd=== isCanGetAward = " + isCanGetAward);
                if (onVideoCallback != null) {
                    // Whichever of play end or close comes first after a reward reports
                    // completion; resetting the flag keeps the other from repeating it.
                    if(isCanGetAward){
                        isCanGetAward = false;
                        onVideoCallback.onVideoCallback("onVideoComplete", orderId);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                // A playback failure also ends the request so another can start.
                isLoading = false;
                Log.e("showRewardedVideo=","onRewardedVideoAdPlayFailed=== isCanGetAward = " + isCanGetAward);
                if (onVideoCallback != null) {
                    onVideoCallback.onVideoCallback("onVideoError",
                            "视频错误 code=" + adError.getCode() + " mgs=" + adError.getDesc());
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                Log.e("showRewardedVideo=","onRewardedVideoAdClosed=== isCanGetAward = " + isCanGetAward);
                // Close ends the request and immediately preloads the next ad with the current
                // code, so a later play may find it ready and fresh.
                isLoading = false;
                preloadRewardVideoAd(activity);
                if (onVideoCallback != null) {
                    if(isCanGetAward){
                        isCanGetAward = false;
                        onVideoCallback.onVideoCallback("onVideoComplete", orderId);
                    }
                    // onAdClose is sent on every close, after any pending onVideoComplete.
                    onVideoCallback.onVideoCallback("onAdClose", "视频关闭");
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                Log.e("showRewardedVideo=","onRewardedVideoAdPlayClicked=== isCanGetAward = " + isCanGetAward);
                if (onVideoCallback != null) {
                    onVideoCallback.onVideoCallback("onAdClicked", "广告被点击");
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // The reward is verified through RewardAdApi with the user, order, amount, code
                // and ext; the game hears of it only via onVideoComplete at play end or close.
                isCanGetAward = true;
                Log.e("showRewardedVideo=","onReward=== isCanGetAward = " + isCanGetAward);
                RewardAdApi.verifyReward(userId, orderId, rewardAmount, codeId, ext);
                if (onVideoCallback != null) {
                }
            }
        });
        // If an ad is ready and fresh it is shown now and the stamp cleared; if it is ready but
        // stale, or not ready, a load is started and onRewardedVideoAdLoaded shows it.
        if (rewardVideoAd.isAdReady()) {

            if (adIsActive()) {
                rewardVideoAd.show(activity);
                resetRewardTime();
            } else {
                rewardVideoAd.load();
            }
        } else {
            /** 加载请求广告 **/
            rewardVideoAd.load();
        }
    }

    private void resetRewardTime() {
        // Zero means no fresh preload, which adIsActive always treats as expired.
        rewardLoadTime = 0;
    }

    private void saveRewardTime() {
        rewardLoadTime = getCurrentTime();
    }

    private static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Extends Throwable directly; here it is only constructed so its stack trace can be printed,
     * never thrown.
     */
    public static class SDKInitException extends Throwable {
        public SDKInitException(@Nullable String message) {
            super(message);
        }
    }
}
