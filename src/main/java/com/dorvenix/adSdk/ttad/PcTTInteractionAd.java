/*
 * Loads a template interstitial for the configured interstitial id, renders the first ad returned
 * and shows it over the current activity once rendering succeeds, reporting each stage to
 * AppReport. The loader and the current ad are static, so all instances share them; the loader is
 * created on the first show if initInteractionAd was not called. Dismissing the ad reports
 * completion, destroys it and clears the shared reference.
 */
package com.dorvenix.adSdk.ttad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.report.AppReport;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 穿山甲 模板插屏广告（状态为静态，AdManager 每次新建对象）
 */
public class PcTTInteractionAd {
    private static final String TAG = "PcTTInteractionAd";
    private static TTAdNative mTTAdNative;
    /**
     * The ad being rendered or shown; replaced on each load and cleared on dismiss.
     */
    private static TTNativeExpressAd mTTAd;

    public void initInteractionAd(Context context) {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
    }

    public void showInteractionAd(int expressViewWidth, int expressViewHeight) {
        if (mTTAdNative == null) {
            // This fallback loader takes the current activity as its context, not the application
            // context.
            initInteractionAd(BaseActivity.getCurrentActivity());
        }
        watchVideoReport(AdConstants.AdStatus_requestAd);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConstants.ttAd_interstitialId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "interaction onError: " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result ends the flow with only the request reported.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.e(TAG, "interaction onAdDismiss");
                        watchVideoReport(AdConstants.AdStatus_complete);
                        // The null check keeps a repeated dismiss from destroying the ad twice.
                        if (mTTAd != null) {
                            mTTAd.destroy();
                            mTTAd = null;
                        }
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        watchVideoReport(AdConstants.AdStatus_clickAd);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.e(TAG, "interaction onAdShow");
                        watchVideoReport(AdConstants.AdStatus_showAd);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e(TAG, "interaction onRenderFail: " + code + ", " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Null after a dismiss has cleared the ad, in which case nothing is shown.
                        if (mTTAd != null) {
                            mTTAd.showInteractionExpressAd(BaseActivity.getCurrentActivity());
                        }
                    }
                });
                // Rendering starts only after the listener is set, so the render result reaches
                // onRenderSuccess, which shows the ad.
                mTTAd.render();
            }
        });
    }

    /**
     * Status values: 1 request, 2 loaded, 3 shown, 4 click, 5 closed.
     */
    private static void watchVideoReport(int status) {
        AppReport.watchVideoReport(AdConstants.ttAd_interstitialId, AdConstants.AdRewardType_csj, AdConstants.AdType_InteractionAd, status);
    }
}
