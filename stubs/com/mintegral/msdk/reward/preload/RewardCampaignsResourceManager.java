// Stand-in for the Mintegral ad SDK's RewardCampaignsResourceManager, with what PreloadTemplateTask
// uses: preloadTemplate and loadListener. preloadTemplate keeps every request it is
// handed (template URL, campaign, download task, ...) so a test can read them; it loads nothing.
package com.mintegral.msdk.reward.preload;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.callback.RewardCallback;
import com.mintegral.msdk.videocommon.download.ResourceDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardCampaignsResourceManager {

    /**
     * Handed to preloadTemplate with each request.
     */
    public LoadListener loadListener;

    private final List<TemplatePreload> preloads = new ArrayList<>();

    public synchronized void preloadTemplate(boolean isPreload, WindVaneWebView webView, String templateUrl, int retry,
                                             CampaignEx campaignEx, List campaignList,
                                             ResourceDownloadManager.DownloadTask downloadTask, String unitId,
                                             RewardCallback callback, String ru, LoadListener loadListener) {
        // Nothing is loaded into webView, and no callback or listener passed in is ever called
        // here. The real manager loads the template into the WebView.
        preloads.add(new TemplatePreload(isPreload, webView, templateUrl, retry, campaignEx, campaignList,
                downloadTask, unitId, callback, ru, loadListener));
    }

    /**
     * Every request handed to preloadTemplate, oldest first (a copy).
     */
    public synchronized List<TemplatePreload> getPreloads() {
        return Collections.unmodifiableList(new ArrayList<>(preloads));
    }

    /**
     * Told about template loads.
     */
    public interface LoadListener {
    }

    /**
     * One preloadTemplate request, as handed.
     */
    public static final class TemplatePreload {
        public final boolean isPreload;
        public final WindVaneWebView webView;
        public final String templateUrl;
        public final int retry;
        public final CampaignEx campaignEx;
        public final List campaignList;
        public final ResourceDownloadManager.DownloadTask downloadTask;
        public final String unitId;
        public final RewardCallback callback;
        public final String ru;
        public final LoadListener loadListener;

        TemplatePreload(boolean isPreload, WindVaneWebView webView, String templateUrl, int retry,
                        CampaignEx campaignEx, List campaignList, ResourceDownloadManager.DownloadTask downloadTask,
                        String unitId, RewardCallback callback, String ru, LoadListener loadListener) {
            this.isPreload = isPreload;
            this.webView = webView;
            this.templateUrl = templateUrl;
            this.retry = retry;
            this.campaignEx = campaignEx;
            this.campaignList = campaignList;
            this.downloadTask = downloadTask;
            this.unitId = unitId;
            this.callback = callback;
            this.ru = ru;
            this.loadListener = loadListener;
        }
    }
}
