/*
 * Loads and shows one GDT interstitial at a time, using flags shared by all instances.
 * initInteractionAd sets up the SDK, marks a load as running and requests an ad; the receive
 * callback either marks it ready or, if a show was asked for meanwhile, shows it at once.
 * showInteractionAd shows a ready ad, or records the request and starts a load unless one is
 * running. Each close starts the next load, and a failed load clears the pending request without
 * telling anyone.
 */
package com.dorvenix.adSdk.gdt;

import android.content.Context;
import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.report.AppReport;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 优量汇 插屏广告
 */
public class PcGDTInterstitialAD {
    private static final String TAG = PcGDTInterstitialAD.class.getSimpleName();
    // Static, because AdManager makes a new instance for every init and show call.
    private static UnifiedInterstitialAD interstitialAD = null;
    /**
     * True only between a received ad and its show; both show paths clear it first, so one ad is
     * never shown twice.
     */
    private static boolean isReady = false;
    /**
     * Set when a show is asked for before an ad is ready; the next receive consumes it and a
     * failure drops it.
     */
    private static boolean mIsPlay = false;
    /**
     * Stops a second load while one is in flight; set by initInteractionAd and cleared by either
     * load callback.
     */
    private static boolean isLoading = false;
    private static boolean isClickAd = false;

    public void initInteractionAd(Context context) {
        // The SDK is otherwise set up only when GDT has the reward priority.
        PcGdtAd.initGdt();
        isReady = false;
        isLoading = true;
        //上报数据
        watchVideoReport(AdConstants.AdStatus_requestAd);
        // The ad is bound to the activity current at load time, not to the context passed in; that
        // context is kept only for the reload after close.
        interstitialAD = new UnifiedInterstitialAD(BaseActivity.getCurrentActivity(), AdConstants.gdtAd_interstitialId,
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        Log.d(TAG, "gdt interstitial onADReceive");
                        isLoading = false;
                        isReady = true;
                        watchVideoReport(AdConstants.AdStatus_exposeAd);
                        // A show requested before the ad arrived starts here.
                        if (mIsPlay) {
                            mIsPlay = false;
                            isReady = false;
                            interstitialAD.show();
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        Log.e(TAG, "gdt interstitial onNoAD: " + error.getErrorCode() + " " + error.getErrorMsg());
                        isLoading = false;
                        isReady = false;
                        mIsPlay = false;
                    }

                    @Override
                    public void onADOpened() {
                        Log.d(TAG, "gdt interstitial onADOpened");
                        watchVideoReport(AdConstants.AdStatus_showAd);
                    }

                    @Override
                    public void onADClicked() {
                        Log.d(TAG, "gdt interstitial onADClicked");
                        // Only the first click of a show is reported.
                        if (!isClickAd)
                            watchVideoReport(AdConstants.AdStatus_clickAd);
                        isClickAd = true;
                    }

                    @Override
                    public void onADClosed() {
                        Log.d(TAG, "gdt interstitial onADClosed");
                        watchVideoReport(AdConstants.AdStatus_complete);
                        // Loads the next one right away so the next show finds it ready.
                        initInteractionAd(context);
                    }
                });
        interstitialAD.loadAD();
    }

    public void showInteractionAd() {
        // Reset per show so the first click of this show is the one reported.
        isClickAd = false;
        if (isReady && interstitialAD != null) {
            isReady = false;
            interstitialAD.show();
        } else {
            mIsPlay = true;
            if (!isLoading) {
                // Example: a first call with nothing loaded sets mIsPlay and loads; a second call
                // before the ad arrives only sets mIsPlay again, since isLoading is still true.
                initInteractionAd(BaseActivity.getCurrentActivity());
            }
        }
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 close.
     */
    private static void watchVideoReport(int status) {
        // Every report carries the interstitial id and type, so only the status differs.
        AppReport.watchVideoReport(AdConstants.gdtAd_interstitialId, AdConstants.AdRewardType_gdt,
                AdConstants.AdType_InteractionAd, status);
    }
}
