// Stand-in for the TT ad SDK's TTRewardVideoAd (not served): a blank video that shows, rewards and closes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        TTAdNative.play(activity, l::onAdShow, () -> {
            l.onVideoComplete();
            // Always verifies, with amount 0 and an empty name, not the reward values the SDK
            // reports.
            l.onRewardVerify(true, 0, "");
        }, l::onAdClose);
    }
}
