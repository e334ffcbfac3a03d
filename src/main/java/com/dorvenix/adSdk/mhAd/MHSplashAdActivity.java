/*
 * Shows an MH splash ad in a container laid over the given activity's content and removes it when
 * the ad fails or closes. The two entry points differ only in container height: four fifths of the
 * screen at launch, full screen on return. loadSplash reads the id, sets up the SDK, reports the
 * request, adds the container and hands it to the SDK's SplashAd, whose callbacks report show,
 * first click and close.
 */
package com.dorvenix.adSdk.mhAd;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.report.AppReport;
import com.myhayo.dsp.listener.SplashAdListener;
import com.myhayo.dsp.manager.MhAdManagerHolder;
import com.myhayo.dsp.view.SplashAd;
import com.myhayo.dsp.widget.AdViewContainer;

/**
 * 满幻 开屏广告：盖在当前界面上，结束或跳过后移除
 */
public class MHSplashAdActivity {
    private static final String TAG = MHSplashAdActivity.class.getSimpleName();
    /**
     * Fixed value passed to the MH report as the parent platform.
     */
    private static final int parentAdPlat = 1;
    private Activity mActivity;
    /**
     * Set by loadSplash and cleared by removeSplash; null means no splash from this instance is on
     * screen.
     */
    private AdViewContainer mSplashContainer;
    private String adId = "";
    private boolean isClickAd = false;

    public MHSplashAdActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 启动时的开屏：底部留出五分之一给应用自己的加载界面
     */
    public void showSplash() {
        // Example: a 1920 pixel tall display gives 1920 / 5 = 384, then 384 * 4 = 1536, so the ad
        // covers the top 1536 pixels; the division runs first in integers. With no activity, 0 is
        // passed and loadSplash returns anyway.
        loadSplash(mActivity == null ? 0 : mActivity.getResources().getDisplayMetrics().heightPixels / 5 * 4);
    }

    /**
     * 回到前台时的开屏：铺满全屏
     */
    public void showFullSplash() {
        loadSplash(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void loadSplash(int height) {
        adId = AdConstants.mhAd_SplashId;
        // With no activity or no id there is nothing to show and no request is sent.
        if (mActivity == null || TextUtils.isEmpty(adId)) {
            Log.e(TAG, "mh splash not shown, adId = " + adId);
            return;
        }
        // The SDK is otherwise set up only when MH has the reward priority, after the splash.
        MhAdManagerHolder.init(MainApp.appContext, AdConstants.mhAd_appId);
        //上报数据
        watchVideoReport(AdConstants.AdStatus_requestAd);
        mSplashContainer = new AdViewContainer(mActivity);
        // addContentView lays the container over the existing content instead of replacing it, at
        // the given height.
        mActivity.addContentView(mSplashContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The SplashAd object is not kept; the SDK drives it through this listener.
        new SplashAd(mActivity, mSplashContainer, adId, new SplashAdListener() {
            @Override
            public void onAdFailed(String s) {
                Log.d(TAG, "mh splash onAdFailed: " + s);
                // A failed load removes the container so an empty overlay does not stay on screen.
                removeSplash();
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "mh splash onAdShow");
                watchVideoReport(AdConstants.AdStatus_showAd);
                AppReport.report("showSplashAd", "SplashAdShow");
            }

            @Override
            public void onAdClick() {
                Log.d(TAG, "mh splash onAdClick");
                // Only the first click of a splash is reported.
                if (!isClickAd)
                    watchVideoReport(AdConstants.AdStatus_clickAd);
                isClickAd = true;
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "mh splash onAdClose");
                watchVideoReport(AdConstants.AdStatus_complete);
                removeSplash();
            }
        });
    }

    private void removeSplash() {
        // The parent check makes a repeated call after failure or close do nothing.
        if (mSplashContainer != null && mSplashContainer.getParent() != null) {
            ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
        }
        mSplashContainer = null;
    }

    /**
     * Status values: 1 request, 3 shown, 4 click, 5 ended or skipped.
     */
    private void watchVideoReport(int status) {
        // The splash id fills both id positions of the MH report.
        AppReport.mhWatchVideoReport(adId, parentAdPlat, adId, AdConstants.AdRewardType_mh,
                AdConstants.AdType_splashAd, status);
    }
}
