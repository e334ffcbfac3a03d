// Stand-in for the MH ad SDK's reward video listener (not served): the callbacks RewardVideoAd runs.
package com.myhayo.dsp.listener;

public interface RewardAdListener {
    void onAdReady();

    void onVideoCached();

    void onAdFailed(String msg);

    void onAdShow();

    void onAdClick();

    void onAdVideoComplete();

    void onAdFinish();

    void onAdClose();
}
