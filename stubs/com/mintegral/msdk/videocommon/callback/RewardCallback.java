// Stand-in for the Mintegral ad SDK's RewardCallback, which PreloadTemplateTask only passes along.
package com.mintegral.msdk.videocommon.callback;

public interface RewardCallback {
}
