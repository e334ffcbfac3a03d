/*
 * Loads and plays a full-screen video through the ByteDance open ad SDK, holding at most one
 * loaded ad in static state. initFullVideoAd creates the loader and preloads. ShowFullVideoAd
 * plays the held ad and drops the reference, or marks a play pending and loads, in which case
 * onFullScreenVideoCached starts it. Closing an ad preloads the next one, and a failed load is
 * retried once per cycle. Each step goes to the caller through adCallback and to AppReport with
 * the CSJ and full-ad types.
 */
package com.dorvenix.adSdk.ttad;

import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * 穿山甲 全屏视频
 */

public class TTFullVideoAd extends BaseReward {

    /**
     * This class's own click flag, hiding the inherited one and reset in ShowFullVideoAd. It
     * limits click reports to one per showing and picks the double or single reward string on
     * completion.
     */
    private static boolean isClickAd;
    /**
     * Never changed here, so every slot is built as a template slot.
     */
    private static boolean mIsExpress = true; //设置表现形式为模板广告
    private static TTFullScreenVideoAd mttFullVideoAd;
    private static TTAdNative mTTAdNative;
    private static boolean mIsPlay=false;
    /**
     * Retry guard: while it is false, the next load error retries once. It is reset on each show
     * that finds no loaded ad and on each close.
     */
    private static boolean mIsOnLoad=false;
    /**
     * Limits the download-active log to one message until the SDK reports idle again.
     */
    private static boolean mHasShowDownloadActive = false;


    /**
     * loadAd uses the mTTAdNative created here, so this must run before any load or show.
     */
    public static void initFullVideoAd() {
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        ttAdManager.requestPermissionIfNecessary(BaseActivity.getCurrentActivity());
        mTTAdNative = ttAdManager.createAdNative(MainApp.appContext);
        loadAd(AdConstants.ttAd_FullScreenVideoAdId, 1);
    }

    public static void ShowFullVideoAd(final AdListener adCb) {
        TTFullVideoAd.adCb = adCb;
        isClickAd = false;
        // Runs on the current activity's UI thread. The held ad is cleared right after showing, so
        // each loaded ad plays once and the next show needs a new load.
        BaseActivity.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mttFullVideoAd != null) {

                    getStartTime(); //获取开始时间
                    mttFullVideoAd.showFullScreenVideoAd(BaseActivity.getCurrentActivity());
                    mttFullVideoAd = null;
                }else {
                    Log.e(TAG, "请先加载广告");
                    mIsOnLoad=false;
                    mIsPlay=true;
                    loadAd(AdConstants.ttAd_FullScreenVideoAdId, 1);
                }
            }
        });

    }

    /**
     * Builds the slot and requests one full-screen video; the outcome arrives in the listener
     * below.
     */
    private static void loadAd(String codeId, int orientation) {
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot;
        if (mIsExpress) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId) //广告位id
                    .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size,单位dp
                    .setSupportDeepLink(true)
                    .setOrientation(orientation)   //required
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setOrientation(orientation)
                    .build();
        }
        //请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {

                Log.e(TAG, "onError full csj: " + code + ", " + message);
                // Example: a first error with mIsOnLoad false sets it to true, starts one more
                // load and passes the SDK code on. A second error before any reset sends -1 and
                // does not load again.
                if (!mIsOnLoad) {
                    mIsOnLoad = true;
                    loadAd(AdConstants.ttAd_FullScreenVideoAdId, 1);
                    adCallback(code, R.string.fullVideo_error);
                } else {
                    //重试后仍失败
                    adCallback(-1, R.string.fullVideo_error);
                }

                // The callback and a pending play are cleared on either error path, so the caller
                // told of the failure gets no ad; a retried load waits for a later show.
                adCb = null;
                mIsPlay = false;
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.e(TAG, "  onFullScreenVideoAdLoad");
                mttFullVideoAd = ad;
                // The request status is reported only here, after the load has returned an ad.
                AppReport.watchVideoReport(AdConstants.ttAd_FullScreenVideoAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_fullAd, AdConstants.AdStatus_requestAd);
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.e(TAG, "FullVideoAd show");
                        // The init code 0 and the start code 100 are sent back to back when the
                        // video appears.
                        adCallback(0, R.string.fullVideo_init);
                        adCallback(100, R.string.fullVideo_start);
                        BaseReward.showMsg();
                        AppReport.watchVideoReport(AdConstants.ttAd_FullScreenVideoAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_fullAd, AdConstants.AdStatus_showAd);

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.e(TAG, "FullVideoAd bar click");
                        // Only the first bar click of a showing is reported, because the flag
                        // stays set until the next ShowFullVideoAd.
                        if (!isClickAd)
                            AppReport.watchVideoReport(AdConstants.ttAd_FullScreenVideoAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_fullAd, AdConstants.AdStatus_clickAd);

                        isClickAd = true;

                    }

                    @Override
                    public void onAdClose() {
                        Log.e(TAG, "FullVideoAd close");
                        getEndTime();
                        adCallback(101, R.string.fullVideo_close);
                        adCb = null;
                        AppReport.watchVideoReport(AdConstants.ttAd_FullScreenVideoAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_fullAd, AdConstants.AdStatus_complete);
                        // Clearing the retry guard before reloading gives the preload for the next
                        // show its own retry.
                        mIsOnLoad=false;
                        loadAd(AdConstants.ttAd_FullScreenVideoAdId, 1);



                    }

                    @Override
                    public void onVideoComplete() {
                        Log.e(TAG, "FullVideoAd complete");

                        // The result string depends on whether the bar was clicked during this
                        // showing.
                        adCallback(102, isClickAd ? R.string.reward_double : R.string.reward_single);

                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "FullVideoAd skipped");

                    }
                });
                ad.setDownloadListener(new TTAppDownloadListener() {


                    @Override
                    public void onIdle() {
                        // Idle clears the flag, so the next active download logs again.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Log.e(TAG, "下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", " 下载暂停，点击下载区域继续 onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "下载完成，点击下载区域重新下载 onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "安装完成，点击下载区域打开onInstalled==,fileName=" + fileName + ",appName=" + appName);

                    }
                });

            }

            @Override
            public void onFullScreenVideoCached() {
                Log.e(TAG, "FullVideoAd onFullScreenVideoCached");

                // The expose status is reported on every cache event, even when nothing is shown.
                AppReport.watchVideoReport(AdConstants.ttAd_FullScreenVideoAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_fullAd, AdConstants.AdStatus_exposeAd);

                // A show that found no loaded ad is completed here. mIsPlay is cleared and the
                // reference is dropped, so a later cache event cannot play the same ad again.
                if (mIsPlay && mttFullVideoAd != null) {

                    getStartTime(); //获取开始时间
                    mIsPlay = false;

                    mttFullVideoAd.showFullScreenVideoAd(BaseActivity.getCurrentActivity());
                    mttFullVideoAd = null;
                }

            }

        });
    }
}
