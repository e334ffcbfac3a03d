// Stand-in for GDT's reward video listener (not served): the callbacks RewardVideoAD runs.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onADShow();

    void onADClick();

    void onReward();

    void onADClose();

    void onError(AdError error);
}
