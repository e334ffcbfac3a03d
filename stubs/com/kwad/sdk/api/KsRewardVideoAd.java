// Stand-in for the KS ad SDK's KsRewardVideoAd (not served): a blank video that plays once: starts, rewards, ends, is dismissed.
package com.kwad.sdk.api;

import android.app.Activity;

public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener listener;
    private boolean played;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public boolean isAdEnable() {
        return !played;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        played = true;
        RewardAdInteractionListener l = listener;
        KsLoadManager.play(activity, l::onVideoPlayStart, () -> {
            l.onRewardVerify();
            l.onVideoPlayEnd();
        }, l::onPageDismiss);
    }
}
