/*
 * Loads and shows one GDT reward video at a time, and turns the SDK's events into the callback
 * codes the game hears. initGDTReward builds and loads an ad. showGdtReward plays it at once when
 * it is loaded; otherwise it marks a pending show, which onADLoad or onError then settles. Three
 * flags hold the state: isReady (loaded, not yet shown), isLoading (a load in flight) and mIsPlay
 * (a show waiting on the load). The caller's listener is kept in BaseReward's static adCb, which
 * PcMSRewardAd sets too.
 */
package com.dorvenix.adSdk.gdt;

import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 优量汇 激励视频
 */
public class PcGDTRewardAd extends BaseReward {
    private static final String TAG = PcGDTRewardAd.class.getSimpleName();
    private RewardVideoAD rewardVideoAD = null;
    /**
     * Kept so that later reloads, after a close or on a show with nothing loaded, reuse the id
     * passed to the last initGDTReward.
     */
    private String adId = "";
    private boolean isReady = false;
    private boolean mIsPlay = false;
    private boolean isLoading = false;

    /**
     * Each call replaces rewardVideoAD with a new ad built on the activity in front at that
     * moment. Setting isLoading first lets a show that arrives during this load wait for it
     * instead of starting a second one.
     */
    public void initGDTReward(String ad_id) {
        adId = ad_id;
        isReady = false;
        isLoading = true;
        //上报数据
        watchVideoReport(AdConstants.AdStatus_requestAd);
        rewardVideoAD = new RewardVideoAD(BaseActivity.getCurrentActivity(), adId, new RewardVideoADListener() {
            /**
             * 广告加载完成
             */
            @Override
            public void onADLoad() {
                Log.d(TAG, "gdt onADLoad: adId = " + adId);
                isLoading = false;
                isReady = true;
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                // A show requested before loading finished starts here.
                if (mIsPlay) {
                    mIsPlay = false;
                    // This loaded ad is used up by the show below, so a later show has to load
                    // another.
                    isReady = false;
                    rewardVideoAD.showAD();
                }
            }

            /**
             * 视频播放广告展现
             */
            @Override
            public void onADShow() {
                // A normal show sends the page 0 and 100 here, 102 on reward and 101 on close, in
                // that order, so the page's codes read [0, 100, 102, 101].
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
            public void onADClick() {
                Log.d(TAG, "gdt onADClick: ");
                // Only the first click of a show is reported. showGdtReward resets isClickAd.
                if (!isClickAd)
                    watchVideoReport(AdConstants.AdStatus_clickAd);
                isClickAd = true;
            }

            /**
             * 奖励达成
             */
            @Override
            public void onReward() {
                Log.d(TAG, "gdt onReward: ");
                adCallback(102, R.string.reward_end);
                watchVideoReport(AdConstants.AdStatus_complete);
                AppReport.report("showRewardVideo", "RewardVideoComplete");
            }

            /**
             * 关闭
             */
            @Override
            public void onADClose() {
                Log.d(TAG, "gdt onADClose: ");
                getEndTime();
                // Code 101 carries a different message depending on whether the player clicked the
                // ad during this show.
                adCallback(101, isClickAd ? R.string.reward_double : R.string.reward_single);
                adCb = null;
                // With preloading on and this platform chosen (isMSPriority equal to
                // gdtRewardPriority, isGDT set), the next ad loads right after the close, so the
                // following show can start without waiting.
                if (AdManager.isPreload && AdManager.isMSPriority.equals(AdConstants.gdtRewardPriority) && AdManager.isGDT) {
                    initGDTReward(adId);
                }
            }

            @Override
            public void onError(AdError error) {
                Log.d(TAG, "gdt onError: " + error.getErrorCode() + " " + error.getErrorMsg());
                // With both flags cleared, the next showGdtReward starts a fresh load.
                isLoading = false;
                isReady = false;
                // Only a pending show hears of the failure; a failed preload stays quiet.
                if (mIsPlay) {
                    adCallback(-1, R.string.reward_error);
                    adCb = null;
                }
                mIsPlay = false;
            }
        });
        rewardVideoAD.loadAD();
    }

    public void showGdtReward(int index, AdListener cb) {
        BaseReward.adCb = cb;
        isClickAd = false;
        Log.d(TAG, "gdt showGdtReward: index = " + index + " adId = " + adId);
        // For example, a show after onADLoad finds isReady true and plays at once. A second show
        // right after finds it false and, with no load running, calls initGDTReward again with the
        // same id.
        if (isReady && rewardVideoAD != null) {
            isReady = false;
            rewardVideoAD.showAD();
        } else {
            // A load already under way shows the ad when it arrives.
            mIsPlay = true;
            if (!isLoading) {
                initGDTReward(adId);
            }
        }
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 reward complete.
     */
    private void watchVideoReport(int status) {
        AppReport.watchVideoReport(adId, AdConstants.AdRewardType_gdt, AdConstants.AdType_rewardAd, status);
    }
}
