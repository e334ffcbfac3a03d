/*
 * Loads one Kuaishou feed ad into the express container taken from MainActivity and shows or hides
 * it there. initNativeAd or ShowNative calls requestAd, whose load callback adds the ad view
 * hidden, marks it ready, and shows it only if a show is waiting. ShowNative then just makes a
 * ready view visible. closeNative empties the container and asks AdManager to set up the next
 * native ad. Progress reaches the caller as adCallback codes 0, 100, 101 and 102, and reaches
 * AppReport through watchVideoReport.
 */
package com.dorvenix.adSdk.ksAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvenix.BaseActivity;
import com.dorvenix.activity.MainActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.dorvenix.utils.LogUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

/**
 * SDK：信息流广告
 */

public class KsNativeAd extends BaseReward {
    private String TAG = "Ks NativeAd";
    private KsFeedAd mKsFeedAd;
    private FrameLayout mNativeAdContainer;
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isReady = false;
    private boolean isShowNative = false;
    private boolean isLoadError = true;
    /**
     * Scene position id, converted once from the configured native ad id when the object is built.
     */
    private long mPosId =Long.valueOf(AdConstants.ksAd_nativeAdId);
    /**
     * Set by closeNative so a second close does nothing. Each show or request clears it, and a
     * load that finishes while it is set leaves the view hidden.
     */
    private boolean isClose = false;

    public void initNativeAd(final AdListener adCb) {
        this.adCb = adCb;
        mNativeAdContainer = MainActivity.mExpressContainer;
        mContext = MainApp.appContext;
        requestAd();
    }

    /**
     * A view is reused only if the last load succeeded and the container still holds it. Otherwise
     * a new request is made with isShowNative set, so the load callback shows the view at once.
     */
    public void ShowNative(AdListener adCb) {
        this.adCb = adCb;
        isClose=false;
        isShowNative=false;
        if (isReady&&mNativeAdContainer!=null&& mNativeAdContainer.getChildCount() > 0){

            mNativeAdContainer.setVisibility(View.VISIBLE);
            adCallback(102, R.string.native_end);
            watchVideoReport(AdConstants.AdStatus_showAd);
        }else {
            isShowNative=true;
            isClose = false;
            initNativeAd(adCb);
        }



    }

    /**
     * isReady is cleared even when the container is already empty, so the next ShowNative requests
     * again unless a load finishes first. The 101 callback, the report and the AdManager call
     * happen only when a view was actually removed.
     */
    public void closeNative() {
        if(isClose){
            return;
        }
        isClose = true;
        isReady = false;
        if (mNativeAdContainer != null && mNativeAdContainer.getChildCount() > 0) {
            mNativeAdContainer.setVisibility(View.INVISIBLE);
            mNativeAdContainer.removeAllViews();
            isShowNative=false;
            AdManager.initNativeExpressAd();
            adCallback(101, R.string.native_close);

            watchVideoReport(AdConstants.AdStatus_complete);
        }
    }

    public void requestAd() {
        isClose=false;
        // The container is set by initNativeAd. Emptying it first keeps at most one ad view in it.
        mNativeAdContainer.removeAllViews();
        //上报数据
        watchVideoReport(AdConstants.AdStatus_requestAd);

        // adNum(1) asks for a single ad, and only the first list entry is used.
        KsScene scene = new KsScene.Builder(mPosId)
                .adNum(1)
                .build();

        showLog("广告数据"+scene.getHeight());

        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                showLog("广告数据请求失败" + code +  msg);
                // On a load error only isReady is cleared; no adCallback is sent from this path.
                isReady = false;

            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> adList) {

                if (adList == null || adList.isEmpty()) {
                    showLog("广告数据为空");
                    isReady = false;
                    return;
                }
                watchVideoReport(AdConstants.AdStatus_exposeAd);
                isReady = true;
                mKsFeedAd = adList.get(0);
                KsAdVideoPlayConfig adVideoPlayConfig = new KsAdVideoPlayConfig.Builder()
                        .videoSoundEnable(true)
                        .dataFlowAutoStart(true)
                        .build();
                mKsFeedAd.setVideoPlayConfig(adVideoPlayConfig);
                mKsFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        showLog("广告点击回调");
                        watchVideoReport(AdConstants.AdStatus_clickAd);
                    }

                    @Override
                    public void onAdShow() {
                        showLog("广告曝光回调");
                        // Clearing the pending-show flag on exposure means a later load stays
                        // hidden until ShowNative is called again.
                        isShowNative=false;

                        adCallback(100, R.string.native_start);
                    }

                    @Override
                    public void onDislikeClicked() {
                        showLog("广告不喜欢回调");
                    }
                });
                // The view is built against the current activity and added hidden, then made
                // visible only when ShowNative is waiting and closeNative has not run since.
                View interactionView = mKsFeedAd.getFeedView(BaseActivity.getCurrentActivity());
                mNativeAdContainer.addView(interactionView);
                mNativeAdContainer.setVisibility(View.INVISIBLE);
                if(isShowNative&&!isClose){
                    mNativeAdContainer.setVisibility(View.VISIBLE);
                }

                // The init code 0 is sent whether or not the view was made visible.
                adCallback(0, R.string.native_init);
            }
        });
    }

    /**
     * Every report here uses the native ad id with the Kuaishou and native-ad types; only the
     * status differs.
     */
    private static void watchVideoReport(int status){
        AppReport.watchVideoReport(AdConstants.ksAd_nativeAdId,AdConstants.AdRewardType_ks,AdConstants.AdType_nativeAd,status);
    }

    private void showLog(String msg){
        LogUtil.d(TAG+msg);
    }
}
