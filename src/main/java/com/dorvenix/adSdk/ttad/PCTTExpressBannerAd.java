/*
 * Loads a template banner through the TTAdNative loader, renders the first ad returned and puts
 * its view in MainActivity's banner layout, reporting each stage to AppReport. All state is
 * static, so every instance shares one loader, one current ad, one container and one hide flag,
 * and a new instance sees what the last one left. showTTBannerAd starts a load, and its render
 * callback fills the container unless hideBanner ran in the meantime. hideBanner empties and hides
 * the container and destroys the current ad.
 */
package com.dorvenix.adSdk.ttad;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvenix.activity.MainActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.report.AppReport;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 穿山甲 模板横幅广告（状态为静态，AdManager 每次新建对象）
 */
public class PCTTExpressBannerAd {
    private static final String TAG = "PCTTExpressBannerAd";
    /**
     * Created lazily by showTTBannerAd when null; calling initTTSDKConfig directly replaces it for
     * every instance.
     */
    private static TTAdNative mTTAdNative;
    /**
     * The ad whose view is in the container; destroyed when a newer one loads or on hide.
     */
    private static TTNativeExpressAd mTTAd;
    private static FrameLayout mBannerContainer;
    /**
     * Set by hideBanner and cleared at each show; the render callback checks it so a hide during
     * loading keeps the banner off screen.
     */
    private static boolean isHide = false;

    public void initTTSDKConfig(Context context) {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
    }

    public void showTTBannerAd(Context context, int width, int height) {
        if (mTTAdNative == null) {
            initTTSDKConfig(context);
        }
        isHide = false;
        // Read again from MainActivity on every show, so the banner goes into whatever layout that
        // static field holds at the time.
        mBannerContainer = MainActivity.bannerLayout;
        watchVideoReport(AdConstants.AdStatus_requestAd);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConstants.ttAd_bannerAdId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "banner onError: " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list ends the flow here, with only the request reported and no
                // loaded status.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                // The banner shown before is replaced by the new one.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        watchVideoReport(AdConstants.AdStatus_clickAd);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.e(TAG, "banner onAdShow");
                        watchVideoReport(AdConstants.AdStatus_showAd);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e(TAG, "banner onRenderFail: " + code + ", " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // A hide that came while loading wins.
                        if (isHide) {
                            return;
                        }
                        // Clearing old children first keeps exactly one banner view in the
                        // container.
                        mBannerContainer.removeAllViews();
                        mBannerContainer.addView(view);
                        mBannerContainer.setVisibility(View.VISIBLE);
                    }
                });
                mTTAd.render();
            }
        });
    }

    public void hideBanner() {
        isHide = true;
        // The container is null until the first show, so a hide before any show only sets the
        // flag.
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
            mBannerContainer.setVisibility(View.GONE);
        }
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
            // Closed status is sent only when an ad was actually destroyed, so a second hide in a
            // row reports nothing.
            watchVideoReport(AdConstants.AdStatus_complete);
        }
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 closed.
     */
    private static void watchVideoReport(int status) {
        AppReport.watchVideoReport(AdConstants.ttAd_bannerAdId, AdConstants.AdRewardType_csj, AdConstants.AdType_bannerAd, status);
    }
}
