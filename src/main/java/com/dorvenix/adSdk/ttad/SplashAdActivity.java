/*
 * Requests a splash ad with a 3000 ms load timeout and, when it loads, lays its view over the
 * given activity's content in a full-size FrameLayout. Despite its name the class is not an
 * Activity; it wraps one passed to the constructor, and both public entry points run the same
 * load. The overlay is removed when the ad is skipped or its time runs out, which also reports
 * completion. On error or timeout nothing is added, so the page stays uncovered. Each stage is
 * reported to AppReport under the splash id.
 */
package com.dorvenix.adSdk.ttad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.report.AppReport;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 穿山甲 开屏广告：盖在当前页面上，结束或跳过后移除
 */
public class SplashAdActivity {
    private static final String TAG = "SplashAdActivity";
    private static final int AD_TIME_OUT = 3000; //开屏广告加载超时时间（毫秒）
    /**
     * The page the overlay is added to, fixed for the object's life.
     */
    private final Activity mActivity;
    /**
     * The overlay on screen, or null before a load and after removal.
     */
    private FrameLayout mSplashContainer;

    public SplashAdActivity(Activity activity) {
        mActivity = activity;
    }

    /** 启动时的开屏 */
    public void showSplash() {
        loadSplashAd();
    }

    /** 从后台回来时的开屏；和启动时一样盖满当前页面 */
    public void showFullSplash() {
        loadSplashAd();
    }

    private void loadSplashAd() {
        watchVideoReport(AdConstants.AdStatus_requestAd);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConstants.ttAd_SplashAdId)
                .setSupportDeepLink(true)
                .build();
        // A new loader is built from the application context on every request.
        TTAdNative adNative = TTAdManagerHolder.get().createAdNative(MainApp.appContext);
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "splash onError: " + code + ", " + message);
            }

            @Override
            public void onTimeout() {
                Log.e(TAG, "splash onTimeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.e(TAG, "splash onSplashAdLoad");
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        watchVideoReport(AdConstants.AdStatus_clickAd);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.e(TAG, "splash onAdShow");
                        watchVideoReport(AdConstants.AdStatus_showAd);
                    }

                    @Override
                    public void onAdSkip() {
                        Log.e(TAG, "splash onAdSkip");
                        removeSplash();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.e(TAG, "splash onAdTimeOver");
                        removeSplash();
                    }
                });
                // A fresh container per load wraps the SDK view, so removal takes out one view
                // group.
                mSplashContainer = new FrameLayout(mActivity);
                mSplashContainer.addView(ad.getSplashView());
                // addContentView stacks the overlay on top of the existing content at full size
                // rather than replacing it.
                mActivity.addContentView(mSplashContainer, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, AD_TIME_OUT);
    }

    private void removeSplash() {
        // The parent check makes removal a no-op when the overlay is already gone, e.g. a
        // time-over after a skip.
        if (mSplashContainer != null && mSplashContainer.getParent() != null) {
            ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
        }
        mSplashContainer = null;
        // Completion is reported on every call, whether or not a view was removed.
        watchVideoReport(AdConstants.AdStatus_complete);
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 ended or skipped.
     */
    private static void watchVideoReport(int status) {
        AppReport.watchVideoReport(AdConstants.ttAd_SplashAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_splashAd, status);
    }
}
