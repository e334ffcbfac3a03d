/*
 * Loads and plays reward videos for one code id, passing progress to the listener held in
 * BaseReward.adCb and reporting stages to AppReport. initReward sets the id and preloads;
 * showReward plays the cached ad at once or, with none, flags a pending play and loads, and
 * onRewardVideoCached then plays it. A loaded ad is dropped once shown, so each show needs a fresh
 * load, either the pending one or the preload started on close. The codes sent to adCallback are 0
 * and 100 on show, 102 on a verified reward, 101 on close and -1 on failure.
 */
package com.dorvenix.adSdk.ttad;

import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 穿山甲 激励视频（每个广告位一个对象）
 */
public class PcCsjRewardVideoAd extends BaseReward {
    private String mCodeId = "";
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * True while a show waits for a load; cleared when it plays, finally fails, or by initReward
     * and the preload on close.
     */
    private boolean mIsPlay = false;
    /**
     * Marks that the single retry for the pending show has been used.
     */
    private boolean mIsOnLoad = false;

    public void initReward(String id) {
        mCodeId = id;
        mIsPlay = false;
        loadAd();
    }

    public void showReward(int index, AdListener cb) {
        // adCb is static, so the last caller of showReward receives the callbacks of any reward
        // object until it is cleared.
        BaseReward.adCb = cb;
        // Reset per show, so the click report and the close message both reflect clicks made
        // during this show only.
        isClickAd = false;
        Log.e(TAG, "csj showReward index : " + index + " id : " + mCodeId);
        if (mttRewardVideoAd != null) {
            getStartTime();
            mttRewardVideoAd.showRewardVideoAd(BaseActivity.getCurrentActivity());
            // A loaded ad plays once; the next show loads a new one.
            mttRewardVideoAd = null;
        } else {
            // Played as soon as the new load is cached; one retry if it fails.
            mIsPlay = true;
            // Cleared so the pending show starts with its one retry unused.
            mIsOnLoad = false;
            loadAd();
        }
    }

    private void loadAd() {
        if (mTTAdNative == null) {
            // The loader is built from the application context, so a load can start before any
            // activity is known.
            mTTAdNative = TTAdManagerHolder.get().createAdNative(MainApp.appContext);
        }
        watchVideoReport(AdConstants.AdStatus_requestAd);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onError reward csj: " + code + ", " + message);
                // Only a pending show hears of failures: one reload, then -1.
                if (!mIsPlay) {
                    return;
                }
                if (!mIsOnLoad) {
                    mIsOnLoad = true;
                    loadAd();
                } else {
                    mIsPlay = false;
                    adCallback(-1, R.string.reward_error);
                    BaseReward.adCb = null;
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "csj onRewardVideoAdLoad");
                // Stored on load, but a pending show waits for onRewardVideoCached before playing
                // it.
                mttRewardVideoAd = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // The init code and the start code are sent back to back when the ad
                        // appears, whether it was played from the cache or from a pending load.
                        adCallback(0, R.string.reward_init);
                        adCallback(100, R.string.reward_start);
                        showMsg();
                        watchVideoReport(AdConstants.AdStatus_showAd);
                        AppReport.report("showRewardVideo", "RewardVideoShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Only the first click of a show is reported.
                        if (!isClickAd)
                            watchVideoReport(AdConstants.AdStatus_clickAd);
                        isClickAd = true;
                    }

                    @Override
                    public void onAdClose() {
                        getEndTime();
                        // Example: one click during the show sends 101 with reward_double; no
                        // click sends 101 with reward_single.
                        adCallback(101, isClickAd ? R.string.reward_double : R.string.reward_single);
                        BaseReward.adCb = null;
                        // The next ad is preloaded only when preloading is on and CSJ has priority.
                        if (AdManager.isPreload && AdManager.isMSPriority.equals(AdConstants.ttRewardPriority)) {
                            // Cleared so this preload only caches the next ad and does not play it
                            // when it arrives.
                            mIsPlay = false;
                            loadAd();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e(TAG, "csj reward onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "csj reward onVideoError");
                        // A playback error ends the show with -1 and drops the shared listener.
                        adCallback(-1, R.string.reward_error);
                        BaseReward.adCb = null;
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Code 102 and the complete status are sent only when the SDK reports the
                        // reward as verified.
                        if (rewardVerify) {
                            adCallback(102, R.string.reward_end);
                            watchVideoReport(AdConstants.AdStatus_complete);
                            AppReport.report("showRewardVideo", "RewardVideoComplete");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "csj reward onSkippedVideo");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                // Plays only when a show is waiting; a cached preload with no pending show stays
                // in mttRewardVideoAd for the next showReward.
                if (mIsPlay && mttRewardVideoAd != null) {
                    mIsPlay = false;
                    getStartTime();
                    mttRewardVideoAd.showRewardVideoAd(BaseActivity.getCurrentActivity());
                    mttRewardVideoAd = null;
                }
            }
        });
    }

    /**
     * Status values: 1 request, 2 cached, 3 shown, 4 click, 5 reward.
     */
    private void watchVideoReport(int status) {
        AppReport.watchVideoReport(mCodeId, AdConstants.AdRewardType_csj, AdConstants.AdType_rewardAd, status);
    }
}
