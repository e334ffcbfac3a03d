// Stand-in for the MS ad SDK's reward video listener (not served): the callbacks RewardVideoAd runs.
package com.meishu.sdk.core.ad.reward;

public interface RewardAdListener {
    void onAdLoaded();

    void onAdError(String msg);

    void onAdExposure();

    void onAdClicked();

    void onReward();

    void onAdClosed();
}
