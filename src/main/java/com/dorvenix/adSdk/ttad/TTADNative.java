/*
 * Manages one feed-style template ad in MainActivity's express container: it loads and renders the
 * ad hidden, shows it on request and tears it down on close, sending progress codes to the
 * listener and stages to AppReport. initNativeAd preloads; ShowNative reveals a rendered view at
 * once or flags a pending show and loads again, and onRenderSuccess then makes the container
 * visible. closeNative hides and empties the container, destroys the ad and calls
 * AdManager.initNativeExpressAd. The flags isReady, isShowNative and isClose together decide what
 * a render or a show does.
 */
package com.dorvenix.adSdk.ttad;

import android.view.View;
import android.widget.FrameLayout;

import com.dorvenix.activity.MainActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.dorvenix.utils.LogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 穿山甲 信息流模板广告
 */
public class TTADNative extends BaseReward {
    private String TAG = "TT NativeAd";
    /**
     * Public and static, so the current ad is shared across instances and reachable from other
     * classes.
     */
    public static TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    private FrameLayout mNativeAdContainer;
    /**
     * True only after a successful render; cleared by load errors, render failures and close.
     */
    private boolean isReady = false;
    /**
     * Marks a show waiting for a render; cleared when the ad is exposed or closed.
     */
    private boolean isShowNative = false;
    /**
     * Makes closeNative act once per shown ad; cleared by each show and each request.
     */
    private boolean isClose = false;

    public void initNativeAd(final AdListener adCb) {
        // adCb is the static BaseReward listener, so this replaces the one every other reward
        // object calls.
        this.adCb = adCb;
        requestAd();
    }

    public void ShowNative(AdListener adCb) {
        this.adCb = adCb;
        isClose = false;
        // Reset so a pending flag left by an earlier show counts only if this call sets it again
        // below.
        isShowNative = false;
        // Shows at once when a rendered ad view is already in the container; otherwise the render
        // callback shows the new one.
        if (isReady && mNativeAdContainer != null && mNativeAdContainer.getChildCount() > 0) {
            mNativeAdContainer.setVisibility(View.VISIBLE);
            // On this cached path 102 is sent at once; on the loading path the listener gets 0
            // after render and 100 on exposure instead.
            adCallback(102, R.string.native_end);
            watchVideoReport(AdConstants.AdStatus_showAd);
        } else {
            isShowNative = true;
            requestAd();
        }
    }

    public void closeNative() {
        if (isClose) {
            return;
        }
        isClose = true;
        isReady = false;
        // Teardown runs only when a view is in the container; closing before any render only sets
        // the flags and sends no 101.
        if (mNativeAdContainer != null && mNativeAdContainer.getChildCount() > 0) {
            mNativeAdContainer.setVisibility(View.INVISIBLE);
            mNativeAdContainer.removeAllViews();
            isShowNative = false;
            if (mTTAd != null) {
                mTTAd.destroy();
                mTTAd = null;
            }
            AdManager.initNativeExpressAd();
            adCallback(101, R.string.native_close);
            watchVideoReport(AdConstants.AdStatus_complete);
        }
    }

    private void requestAd() {
        isClose = false;
        // Taken here, so a show or close without an init still finds the container and loader.
        mNativeAdContainer = MainActivity.mExpressContainer;
        if (mTTAdNative == null) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(MainApp.appContext);
        }
        // Emptying first hides any shown ad while the new one loads, and a failed load leaves the
        // container empty.
        mNativeAdContainer.removeAllViews();
        watchVideoReport(AdConstants.AdStatus_requestAd);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConstants.ttAd_nativeAdId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(AdConstants.androidExpressViewWidth, AdConstants.androidExpressViewHeight)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                showLog("广告数据请求失败" + code + message);
                // Only the ready flag changes on failure; a pending show gets no callback.
                isReady = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    showLog("广告数据为空");
                    isReady = false;
                    return;
                }
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        showLog("广告点击回调");
                        watchVideoReport(AdConstants.AdStatus_clickAd);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        showLog("广告曝光回调");
                        // Exposure ends the pending show, so a later render does not reveal the
                        // container by itself.
                        isShowNative = false;
                        adCallback(100, R.string.native_start);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        showLog("广告渲染失败" + code + msg);
                        isReady = false;
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        mNativeAdContainer.removeAllViews();
                        mNativeAdContainer.addView(view);
                        // Rendered views start hidden; shown only if a show is pending and not closed.
                        mNativeAdContainer.setVisibility(View.INVISIBLE);
                        // Example: ShowNative with no cached view sets isShowNative, so this
                        // render shows the ad; a preload from initNativeAd leaves it false and the
                        // view stays hidden until ShowNative finds it.
                        if (isShowNative && !isClose) {
                            mNativeAdContainer.setVisibility(View.VISIBLE);
                        }
                        isReady = true;
                        // Code 0 is sent on every successful render, whether it came from a
                        // preload or a pending show.
                        adCallback(0, R.string.native_init);
                    }
                });
                mTTAd.render();
            }
        });
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown from cache, 4 click, 5 close.
     */
    private static void watchVideoReport(int status) {
        AppReport.watchVideoReport(AdConstants.ttAd_nativeAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_nativeAd, status);
    }

    private void showLog(String msg) {
        // The tag is joined to the message with no separator.
        LogUtil.d(TAG + msg);
    }
}
