/*
 * Does for the MS reward video what PcGDTRewardAd does for GDT: it loads one ad, shows it on
 * request and maps the SDK's events to callback codes. initMSReward starts a load; showReward
 * either plays the loaded ad or leaves a pending show for onAdLoaded or onAdError to finish. The
 * isReady, isLoading and mIsPlay flags make sure only one load runs at a time. Each ad is shown at
 * most once. The listener goes into BaseReward's static adCb and is dropped after a close or a
 * failed pending show.
 */
package com.dorvenix.adSdk.ms;

import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.meishu.sdk.core.ad.reward.RewardAdListener;
import com.meishu.sdk.core.ad.reward.RewardVideoAd;

/**
 * 明时 激励视频
 */
public class PcMSRewardAd extends BaseReward {
    private static final String TAG = PcMSRewardAd.class.getSimpleName();
    private RewardVideoAd rewardVideoAd = null;
    /**
     * Stays set after the first initMSReward and is reused by every reload this class starts
     * itself.
     */
    private String adId = "";
    private boolean isReady = false;
    private boolean mIsPlay = false;
    private boolean isLoading = false;

    /**
     * Replaces rewardVideoAd with a new ad tied to the current activity. isLoading set here stops
     * showReward from starting an overlapping load while this one runs.
     */
    public void initMSReward(String ad_id) {
        adId = ad_id;
        isReady = false;
        isLoading = true;
        //上报数据
        watchVideoReport(AdConstants.AdStatus_requestAd);
        rewardVideoAd = new RewardVideoAd(BaseActivity.getCurrentActivity(), adId, new RewardAdListener() {
            /**
             * 广告加载完成
             */
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "ms onAdLoaded: adId = " + adId);
                isLoading = false;
                isReady = true;
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                // A show requested before loading finished starts here.
                if (mIsPlay) {
                    mIsPlay = false;
                    // The loaded ad is consumed by this show; without clearing isReady, a later
                    // showReward would try to play it again.
                    isReady = false;
                    rewardVideoAd.showAd();
                }
            }

            @Override
            public void onAdError(String msg) {
                Log.d(TAG, "ms onAdError: " + msg);
                isLoading = false;
                isReady = false;
                // Only a pending show hears of the failure; a failed preload stays quiet.
                if (mIsPlay) {
                    adCallback(-1, R.string.reward_error);
                    adCb = null;
                }
                mIsPlay = false;
            }

            /**
             * 视频播放广告展现
             */
            @Override
            public void onAdExposure() {
                // Both codes go out together when the ad appears; 102 follows on reward and 101 on
                // close.
                adCallback(0, R.string.reward_init);
                adCallback(100, R.string.reward_start);
                //设置开始时间;
                getStartTime();
                showMsg();
                watchVideoReport(AdConstants.AdStatus_showAd);
                AppReport.report("showRewardVideo", "RewardVideoShow");
            }

            /**
             * 广告点击
             */
            @Override
            public void onAdClicked() {
                Log.d(TAG, "ms onAdClicked: ");
                if (!isClickAd)
                    watchVideoReport(AdConstants.AdStatus_clickAd);
                isClickAd = true;
            }

            /**
             * 奖励达成
             */
            @Override
            public void onReward() {
                Log.d(TAG, "ms onReward: ");
                adCallback(102, R.string.reward_end);
                watchVideoReport(AdConstants.AdStatus_complete);
                AppReport.report("showRewardVideo", "RewardVideoComplete");
            }

            /**
             * 关闭
             */
            @Override
            public void onAdClosed() {
                Log.d(TAG, "ms onAdClosed: ");
                getEndTime();
                // A click seen during this show, tracked by isClickAd and reset by showReward,
                // picks the double-reward message.
                adCallback(101, isClickAd ? R.string.reward_double : R.string.reward_single);
                adCb = null;
                // Reloads only when preloading is on, isMSPriority equals msRewardPriority and
                // isMS is set. Then the next showReward finds isReady true and plays without
                // waiting.
                if (AdManager.isPreload && AdManager.isMSPriority.equals(AdConstants.msRewardPriority) && AdManager.isMS) {
                    initMSReward(adId);
                }
            }
        });
        rewardVideoAd.loadAd();
    }

    public void showReward(int index, AdListener cb) {
        BaseReward.adCb = cb;
        isClickAd = false;
        Log.d(TAG, "ms showReward: index = " + index + " adId = " + adId);
        // Example: while a load is still running, isReady is false and isLoading true, so this
        // call only sets mIsPlay. onAdLoaded then plays the ad, and no second load starts.
        if (isReady && rewardVideoAd != null) {
            isReady = false;
            rewardVideoAd.showAd();
        } else {
            // A load already under way shows the ad when it arrives.
            mIsPlay = true;
            if (!isLoading) {
                initMSReward(adId);
            }
        }
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 reward complete.
     */
    private void watchVideoReport(int status) {
        AppReport.watchVideoReport(adId, AdConstants.AdRewardType_ms, AdConstants.AdType_rewardAd, status);
    }
}
