/*
 * Loads and plays KS reward videos with static state: one cached ad, the id last requested and a
 * pending-show flag. initRewardAd clears the cache and requests an ad; its load callback attaches
 * the listener that maps play events to codes 0, 100, 102, and 101 or -1, then plays at once if a
 * show is pending. showReward picks the id by index and plays the cached ad when it is enabled,
 * otherwise loads with the pending flag set. A failed load reports -1 only to a pending show and
 * is not retried.
 */
package com.dorvenix.adSdk.ksAd;

import android.text.TextUtils;
import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

/**
 * 快手 激励视频
 */
public class KsRewardAd extends BaseReward {
    /**
     * Null until a load lands and again after each play, so a show that finds null always loads.
     */
    private static KsRewardVideoAd mRewardVideoAd = null;
    /**
     * Package-visible and written by both initRewardAd and showReward; reports and preloads use
     * whatever it holds at the time.
     */
    static String adId = "";
    /**
     * Pending-show flag: set only in showReward's load branch, cleared by play or by loadError.
     */
    private static boolean mIsPlay = false;

    public static void initRewardAd(String id) {
        adId = id;
        // Each call loads a new ad that replaces the previous one.
        mRewardVideoAd = null;
        // An empty id reports -1 to a pending show and sends no request.
        if (TextUtils.isEmpty(adId)) {
            loadError(0, "rewardVideoId is empty");
            return;
        }
        watchVideoReport(AdConstants.AdStatus_requestAd);
        // Long.valueOf throws NumberFormatException for an id that is not a decimal number.
        KsScene scene = new KsScene.Builder(Long.valueOf(adId)).adNum(1).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                loadError(code, msg);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                if (adList == null || adList.isEmpty()) {
                    loadError(0, "广告数据为空");
                    return;
                }
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                // Only the first ad of the list is kept.
                mRewardVideoAd = adList.get(0);
                mRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        // Only the first click of a show is reported.
                        if (!isClickAd)
                            watchVideoReport(AdConstants.AdStatus_clickAd);
                        isClickAd = true;
                    }

                    @Override
                    public void onPageDismiss() {
                        getEndTime();
                        // Close reports 101 with the double text if the ad was clicked during this
                        // show; 102 came earlier from onRewardVerify when the reward was earned.
                        adCallback(101, isClickAd ? R.string.reward_double : R.string.reward_single);
                        adCb = null;
                        // The next ad is preloaded only when preloading is on and KS has priority.
                        if (AdManager.isPreload && AdManager.isMSPriority.equals(AdConstants.ksRewardPriority) && AdManager.isKS) {
                            initRewardAd(adId);
                        }
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        Log.e(TAG, "ks reward onVideoPlayError: " + code + ", " + extra);
                        // A play error ends the show with -1 and drops the listener, so later
                        // events of this show are not heard.
                        adCallback(-1, R.string.reward_error);
                        adCb = null;
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        Log.e(TAG, "ks reward onVideoPlayEnd");
                    }

                    @Override
                    public void onVideoPlayStart() {
                        adCallback(0, R.string.reward_init);
                        adCallback(100, R.string.reward_start);
                        showMsg();
                        watchVideoReport(AdConstants.AdStatus_showAd);
                        AppReport.report("showRewardVideo", "RewardVideoShow");
                    }

                    @Override
                    public void onRewardVerify() {
                        adCallback(102, R.string.reward_end);
                        watchVideoReport(AdConstants.AdStatus_complete);
                        AppReport.report("showRewardVideo", "RewardVideoComplete");
                    }
                });
                // A preload leaves mIsPlay false, so the ad stays cached for the next showReward.
                if (mIsPlay) {
                    play();
                }
            }
        });
    }

    public static void showReward(int index, AdListener cb) {
        BaseReward.adCb = cb;
        // Cleared first so a stale pending flag cannot make a preload's callback play; it is set
        // again only when a load is needed.
        mIsPlay = false;
        isClickAd = false;
        // index must be a valid index into ksAd_RewardVideoId, or this throws.
        adId = AdConstants.ksAd_RewardVideoId[index];
        if (mRewardVideoAd != null && mRewardVideoAd.isAdEnable()) {
            play();
        } else {
            mIsPlay = true;
            initRewardAd(adId);
        }
    }

    /**
     * Needs mRewardVideoAd non-null; both callers ensure it, by the isAdEnable check or by having
     * just stored the loaded ad.
     */
    private static void play() {
        mIsPlay = false;
        getStartTime();
        mRewardVideoAd.showRewardVideoAd(BaseActivity.getCurrentActivity(),
                new KsVideoPlayConfig.Builder().showLandscape(false).build());
        // Dropped after showing so the same object is not played twice; its listener still
        // delivers the remaining events.
        mRewardVideoAd = null;
    }

    private static void loadError(int code, String msg) {
        Log.e(TAG, "onError reward ks: " + code + ", " + msg);
        // Without a pending show, a failed preload is only logged.
        if (mIsPlay) {
            mIsPlay = false;
            adCallback(-1, R.string.reward_error);
            adCb = null;
        }
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 reward.
     */
    private static void watchVideoReport(int status) {
        // Reports carry whatever adId holds when the event fires.
        AppReport.watchVideoReport(adId, AdConstants.AdRewardType_ks, AdConstants.AdType_rewardAd, status);
    }
}
