/*
 * Loads and plays KS full-screen videos through static state, so there is one ad slot for the
 * whole app. loadAd requests one ad and attaches the listener that turns play events into codes 0,
 * 100, 102, and 101 or -1; showFullAd plays a loaded, enabled ad or sets a pending flag and loads,
 * and the load callback plays when that flag is set. Each ad is dropped after it plays and each
 * dismissal starts the next load. Load failures matter only while a show is pending, which gets
 * one reload before -1.
 */
package com.dorvenix.adSdk.ksAd;

import android.text.TextUtils;
import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

/**
 * 快手 全屏视频
 */
public class KsFullVideoAd extends BaseReward {
    /**
     * Holds at most one loaded ad; null before the first load lands, after initFullScreenAd and
     * after each play.
     */
    private static KsFullScreenVideoAd mFullScreenVideoAd;
    /**
     * Pending-show flag: set by showFullAd when no ad is usable, cleared when the ad plays or the
     * retry also fails.
     */
    private static boolean mIsPlay = false;
    /**
     * Retry marker for loadError: false means the pending show still has its one reload left.
     */
    private static boolean mIsOnLoad = false;

    public static void initFullScreenAd() {
        // A new set-up drops an ad loaded for an earlier id.
        mFullScreenVideoAd = null;
        mIsPlay = false;
        loadAd();
    }

    public static void showFullAd(AdListener cb) {
        BaseReward.adCb = cb;
        isClickAd = false;
        // isAdEnable is checked as well as null, so a stored ad the SDK no longer accepts leads to
        // a fresh load.
        if (mFullScreenVideoAd != null && mFullScreenVideoAd.isAdEnable()) {
            play();
        } else {
            Log.e(TAG, "请先加载广告");
            // Played as soon as the new load arrives; one retry if it fails.
            mIsOnLoad = false;
            mIsPlay = true;
            loadAd();
        }
    }

    private static void play() {
        getStartTime();
        mFullScreenVideoAd.showFullScreenVideoAd(BaseActivity.getCurrentActivity(),
                new KsVideoPlayConfig.Builder().showLandscape(false).build());
        // Cleared right after showing so the same ad object is never played twice; its listener
        // still receives the rest of the show.
        mFullScreenVideoAd = null;
    }

    private static void loadAd() {
        // An empty id fails like a refused load.
        if (TextUtils.isEmpty(AdConstants.ksAd_FullScreenVideoAdId)) {
            loadError(0, "fullScreenVideoAdId is empty");
            return;
        }
        watchVideoReport(AdConstants.AdStatus_requestAd);
        // The id must be a decimal number, since Long.valueOf throws NumberFormatException
        // otherwise; adNum(1) asks for a single ad.
        KsScene scene = new KsScene.Builder(Long.valueOf(AdConstants.ksAd_FullScreenVideoAdId)).adNum(1).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                loadError(code, msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                if (adList == null || adList.isEmpty()) {
                    loadError(0, "广告数据为空");
                    return;
                }
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                // Only the first ad is used even if the list holds more.
                mFullScreenVideoAd = adList.get(0);
                mFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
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
                        adCallback(101, R.string.fullVideo_close);
                        adCb = null;
                        watchVideoReport(AdConstants.AdStatus_complete);
                        // Reloads at once so the next show usually finds an ad ready.
                        mIsOnLoad = false;
                        loadAd();
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        Log.e(TAG, "ks full onVideoPlayError: " + code + ", " + extra);
                        adCallback(-1, R.string.fullVideo_error);
                        adCb = null;
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        // End of play reports 102 with the double text if the viewer clicked
                        // during this show, otherwise the single text.
                        adCallback(102, isClickAd ? R.string.reward_double : R.string.reward_single);
                    }

                    @Override
                    public void onVideoPlayStart() {
                        adCallback(0, R.string.fullVideo_init);
                        adCallback(100, R.string.fullVideo_start);
                        showMsg();
                        watchVideoReport(AdConstants.AdStatus_showAd);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "ks full onSkippedVideo");
                    }
                });
                // A reload after dismissal leaves mIsPlay false, so the ad waits for the next
                // showFullAd.
                if (mIsPlay) {
                    mIsPlay = false;
                    play();
                }
            }
        });
    }

    /**
     * Only a pending show hears of failures: one reload, then -1.
     */
    private static void loadError(int code, String msg) {
        Log.e(TAG, "onError full ks: " + code + ", " + msg);
        if (!mIsPlay) {
            return;
        }
        // Example: showFullAd with no ad sets mIsOnLoad false and mIsPlay true; the first failure
        // sets mIsOnLoad and reloads, the second clears mIsPlay and reports -1.
        if (!mIsOnLoad) {
            mIsOnLoad = true;
            loadAd();
        } else {
            mIsPlay = false;
            adCallback(-1, R.string.fullVideo_error);
            adCb = null;
        }
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 close.
     */
    private static void watchVideoReport(int status) {
        // Reports use the full-screen id from AdConstants rather than anything taken from the
        // loaded ad.
        AppReport.watchVideoReport(AdConstants.ksAd_FullScreenVideoAdId, AdConstants.AdRewardType_ks, AdConstants.AdType_fullAd, status);
    }
}
