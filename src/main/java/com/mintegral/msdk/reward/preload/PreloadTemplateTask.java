/*
 * Defers a reward template preload: the constructor stores the manager, web view, campaign data,
 * unit id, callback and ru, and run later passes them to the manager's preloadTemplate together
 * with the template URL and the download entry found for it.
 */
package com.mintegral.msdk.reward.preload;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.SdkLog;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;

import java.util.List;

final class PreloadTemplateTask implements Runnable {
    private final RewardCampaignsResourceManager manager;
    private final boolean isPreload;
    private final WindVaneWebView webView;
    private final CampaignEx campaignEx;
    private final List campaignList;
    private final String unitId;
    private final com.mintegral.msdk.videocommon.callback.RewardCallback callback;
    private final String ru;

    /**
     * Only stores references and checks nothing, so a null campaignEx surfaces later as a
     * NullPointerException inside run.
     */
    PreloadTemplateTask(RewardCampaignsResourceManager manager, boolean isPreload, WindVaneWebView webView, CampaignEx campaignEx, List campaignList, String unitId, com.mintegral.msdk.videocommon.callback.RewardCallback callback, String ru) {
        this.manager = manager;
        this.isPreload = isPreload;
        this.webView = webView;
        this.campaignEx = campaignEx;
        this.campaignList = campaignList;
        this.unitId = unitId;
        this.callback = callback;
        this.ru = ru;
    }

    @Override
    public final void run() {
        SdkLog.log("RewardCampaignsResourceManager_test", "开始预加载播放模板 55");
        // The manager's loadListener is read when the task runs rather than when it was built, so
        // a listener set in between is the one used.
        this.manager.preloadTemplate(this.isPreload, this.webView, this.campaignEx.getRewardTemplateMode().getUrl(), 0, this.campaignEx, this.campaignList, com.mintegral.msdk.videocommon.download.ResourceDownloadManager.getInstance().findByUrl(this.campaignEx.getRewardTemplateMode().getUrl()), this.unitId, this.callback, this.ru, this.manager.loadListener);
    }

}
