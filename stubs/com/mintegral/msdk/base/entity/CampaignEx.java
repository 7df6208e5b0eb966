// Stand-in for the Mintegral ad SDK's CampaignEx (an ad campaign), with what PreloadTemplateTask
// reads: the reward template and its URL.
package com.mintegral.msdk.base.entity;

public class CampaignEx {

    private RewardTemplateMode rewardTemplateMode;

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public void setRewardTemplateMode(RewardTemplateMode rewardTemplateMode) {
        this.rewardTemplateMode = rewardTemplateMode;
    }

    /**
     * The template a rewarded video plays in, fetched from its URL.
     */
    public static class RewardTemplateMode {
        private final String url;

        public RewardTemplateMode(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
