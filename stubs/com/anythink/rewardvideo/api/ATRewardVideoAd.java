// Stand-in for the TopOn (AnyThink) SDK's rewarded-video ad, as TopOnApi uses it.
// After ATSDK.init a load fills the placement, before it (or
// for an empty placement id, which the service does not know) the load fails with an AdError; show plays a filled ad (start, reward, end, close). Every callback
// is posted on the main looper. A fill belongs to the placement, so a new object for the same
// placement sees it as ready, and showing uses it up.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Set;

public class ATRewardVideoAd {

    private static final Set<String> filledPlacements = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error = !ATSDK.isInited() ? new AdError("2001", "SDK not initialized, call ATSDK.init first")
                : TextUtils.isEmpty(placementId) ? new AdError("4002", "placement id is empty") : null;
        if (error != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailed(error);
                    }
                }
            });
            return;
        }
        synchronized (filledPlacements) {
            filledPlacements.add(placementId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isAdReady() {
        synchronized (filledPlacements) {
            return filledPlacements.contains(placementId);
        }
    }

    public void show(Activity activity) {
        final ATAdInfo adInfo = new ATAdInfo();
        final boolean filled;
        synchronized (filledPlacements) {
            filled = filledPlacements.remove(placementId);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!filled) {
                    listener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad ready, call load first"), adInfo);
                    return;
                }
                // The stub never simulates a tap, so onRewardedVideoAdPlayClicked is never called
                // here, while the TopOn SDK calls it when the user clicks the playing ad.
                listener.onRewardedVideoAdPlayStart(adInfo);
                listener.onReward(adInfo);
                listener.onRewardedVideoAdPlayEnd(adInfo);
                listener.onRewardedVideoAdClosed(adInfo);
            }
        });
    }
}
