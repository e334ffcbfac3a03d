/*
 * Routes every ad request the app makes (reward video, full-screen video, native template, splash,
 * banner and interstitial) to one of several ad SDKs. String settings held in static fields pick
 * the SDK, and they are read when each posted task runs, not when it is posted. Nearly every call
 * is posted to a main-looper Handler, so SDK work runs on the UI thread in the order it was
 * posted. initAdSdk must run before the reward show methods can succeed: preloadReward fills the
 * static per-platform arrays and length counters that each showXReward checks, and a zero length
 * sends the caller an error instead of an ad.
 */
package com.dorvenix.adSdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.activity.InitializeService;
import com.dorvenix.adSdk.gdt.PcGdtAd;
import com.dorvenix.adSdk.gdt.PcGDTInterstitialAD;
import com.dorvenix.adSdk.gdt.PcGDTRewardAd;
import com.dorvenix.adSdk.ksAd.KsAdSdk;
import com.dorvenix.adSdk.ksAd.KsFullVideoAd;
import com.dorvenix.adSdk.ksAd.KsNativeAd;
import com.dorvenix.adSdk.ksAd.KsRewardAd;
import com.dorvenix.adSdk.mhAd.MHRewardAd;
import com.dorvenix.adSdk.mhAd.MHSplashAdActivity;
import com.dorvenix.adSdk.ms.PcMSRewardAd;
import com.dorvenix.adSdk.ms.PcMsAd;
import com.dorvenix.adSdk.ttad.PCTTExpressBannerAd;
import com.dorvenix.adSdk.ttad.PcCsjRewardVideoAd;
import com.dorvenix.adSdk.ttad.PcTTInteractionAd;
import com.dorvenix.adSdk.ttad.SplashAdActivity;
import com.dorvenix.adSdk.ttad.TTADNative;
import com.dorvenix.adSdk.ttad.TTAdManagerHolder;
import com.dorvenix.adSdk.ttad.TTFullVideoAd;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.R;
import com.dorvenix.data.LoginData;
import com.dorvenix.report.AppReport;
import com.dorvenix.utils.DateUtil;
import com.dorvenix.utils.LogUtil;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.myhayo.dsp.manager.MhAdManagerHolder;
import com.myhayo.madsdk.util.DeviceUtil;

public class AdManager {

    /**
     * Main-thread Handler shared by all methods; the show methods post from inside tasks that are
     * already posted, so each nesting level adds one more pass through the message queue.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    /**
     * Seconds; setShowSplashAd multiplies it by 1000 to compare it with an elapsed time in
     * milliseconds.
     */
    public static int showSplashAdDelay = 10; //开机广告出现延迟时间（秒）
    /**
     * Starts at the class-load time and is overwritten by setPauseTime; setShowSplashAd measures
     * elapsed time from this value.
     */
    public static double startSplashAdTime = DateUtil.getTimeMillisInt();
    public static boolean isSplashAd = true;
    /**
     * Matched against the AdConstants reward priority constants in preloadReward and showReward,
     * so it must be set before initAdSdk runs and must not be null, since a Java switch on a null
     * String throws NullPointerException.
     */
    public static String isMSPriority = "0"; //渠道 0：MS 1：MH 2：快手 3：穿山甲 4：优量汇
    public static String fullVideoAdType = "0"; //0 无   2：快手  3：穿山甲
    public static String interstitialAdType = "0"; //0 无   3：穿山甲  4：优量汇
    public static String splashAdPlatform = "0";//0:无广告   1：MH   2、3：SplashAdActivity
    public static String nativeAdPlatform = "0"; //0:无   2：快手  3：穿山甲
    /**
     * When false, preloadReward returns at once, every reward array stays null with length 0, and
     * every showXReward goes straight to showRewardErrorCb.
     */
    public static boolean isPreload = true;
    /**
     * Each of these per-platform flags gates both the reward initialisation and the reward show
     * for its platform.
     */
    public static boolean isMh = true;
    public static boolean isMS = true;
    public static boolean isKS = true;
    public static boolean isCSJ = true;
    public static boolean isGDT = true;
    public static void initAd(){
        new InitializeService().start(MainApp.appContext);
    }

    public static void initTTSdk(){
        TTAdManagerHolder.init(MainApp.appContext);
    }

    /**
     * initFullVideo runs inside this task, while the reward, native, banner and interstitial steps
     * each post a further task, queued in that order behind it.
     */
    public static void initAdSdk(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // An instance is needed only because preloadReward and the init reward methods are
                // instance methods; all the state they set is static.
                new AdManager().preloadReward();
                initFullVideo();
                initNativeExpressAd();
                initBannerAd();
                initInteractionAd();
            }
        });
    }

    private void preloadReward(){
        if (!isPreload){
            return;
        }
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Maps the priority string to an int; a string that matches no constant leaves -1,
                // and no reward platform is initialised at all.
                int value = -1;
                switch (isMSPriority){
                    case AdConstants.msRewardPriority:
                        value = 0;
                        break;
                    case AdConstants.mhRewardPriority:
                        value = 1;
                        break;
                    case AdConstants.ksRewardPriority:
                        value = 2;
                        break;
                    case AdConstants.ttRewardPriority:
                        value = 3;
                        break;
                    case AdConstants.gdtRewardPriority:
                        value = 4;
                        break;
                }
                switch (value){
                    case 0:
                        if(isMS){
                            PcMsAd.initMsAdSdk();
                            initMSReward();
                        }
                        break;
                    case 1:
                        if(isMh){
                            // For MH, the MH SDK and its reward ads are set up only inside this
                            // identifier callback, so mhRewardArrLen stays 0 until it fires and
                            // any earlier showMHReward reports an error.
                            MdidSdkHelper.InitSdk(BaseActivity.getCurrentActivity(), true,
                                    new IIdentifierListener() {
                                        @Override
                                        public void OnSupport(boolean isSupport, IdSupplier supplier) {
                                            if (supplier != null) {
                                                isSupport = supplier.isSupported();
                                                LoginData.oaid = supplier.getOAID();
                                            }
                                            Log.e("HttpApi    ", "mh  oaid========" + LoginData.oaid);
                                            // Only a non-empty identifier is passed on; with a
                                            // null supplier, LoginData.oaid keeps whatever value
                                            // it already had.
                                            if (LoginData.oaid!=null && !TextUtils.isEmpty(LoginData.oaid)){
                                                DeviceUtil.setOaId(LoginData.oaid);
                                            }
                                            MhAdManagerHolder.init(MainApp.appContext,AdConstants.mhAd_appId);
                                            initMhReward();
                                        }
                                    }
                            );
                        }
                        break;
                    case 2:
                        if (isKS){
                            KsAdSdk.initSDK(MainApp.appContext);
                            initKSReward();
                        }
                        break;
                    case 3:
                        // Unlike the other cases, this one initialises no SDK here;
                        // TTAdManagerHolder is initialised separately through initTTSdk.
                        if (isCSJ){
                            initCSJReward();
                        }
                        break;
                    case 4:
                        if(isGDT){
                            PcGdtAd.initGdt();
                            initGDTReward();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Slots line up by position with AdConstants.ttAd_RewardVideoAdId; csjRewardArrLen stays 0
     * until initCSJReward runs, and showCSJReward tests that value.
     */
    private static PcCsjRewardVideoAd[] mPcCsjRewardVideoAd = null;
    private static int csjRewardArrLen = 0;
    /**
     * Creates one reward object per configured ad id and initialises each with its id; an empty id
     * array leaves an empty array and length 0, so later shows report an error.
     */
    public void initCSJReward(){
        csjRewardArrLen = AdConstants.ttAd_RewardVideoAdId.length;
        mPcCsjRewardVideoAd = new PcCsjRewardVideoAd[csjRewardArrLen];
        if(csjRewardArrLen > 0){
            for (int i =0;i<csjRewardArrLen;i++){
                mPcCsjRewardVideoAd[i] = new PcCsjRewardVideoAd();
                mPcCsjRewardVideoAd[i].initReward(AdConstants.ttAd_RewardVideoAdId[i]);
            }
        }
    }
    private static PcGDTRewardAd[] mPcGDTRewardAd = null;
    private static int gdtRewardArrLen = 0;
    /**
     * Same per-id pattern as initCSJReward, applied to the GDT reward ids.
     */
    public void initGDTReward(){
        gdtRewardArrLen = AdConstants.gdtAd_RewardVideoId.length;
        mPcGDTRewardAd = new PcGDTRewardAd[gdtRewardArrLen];
        if(gdtRewardArrLen > 0){
            for (int i =0;i<gdtRewardArrLen;i++){
                mPcGDTRewardAd[i] = new PcGDTRewardAd();
                mPcGDTRewardAd[i].initGDTReward(AdConstants.gdtAd_RewardVideoId[i]);
            }
        }
    }

    private static MHRewardAd[] mMHRewardAd = null;
    private static int mhRewardArrLen = 0;
    /**
     * Builds one slot per MH id, but each id is passed to the static MHRewardAd.initMhReward
     * rather than to the slot's object.
     */
    public void initMhReward(){
        mhRewardArrLen = AdConstants.mhAd_RewardVideoId.length;
        mMHRewardAd = new MHRewardAd[mhRewardArrLen];
        if(mhRewardArrLen > 0){
            for (int i =0;i<mhRewardArrLen;i++){
                mMHRewardAd[i] = new MHRewardAd();
                MHRewardAd.initMhReward(AdConstants.mhAd_RewardVideoId[i]);
            }
        }
    }
    private static PcMSRewardAd[] mPcMSRewardAd = null;
    private static int msRewardArrLen = 0;
    /**
     * Same per-id pattern as initCSJReward, applied to the MS reward ids.
     */
    public void initMSReward(){
        msRewardArrLen = AdConstants.msAd_RewardVideoId.length;
        mPcMSRewardAd = new PcMSRewardAd[msRewardArrLen];
        if(msRewardArrLen > 0){
            for (int i =0;i<msRewardArrLen;i++){
                mPcMSRewardAd[i] = new PcMSRewardAd();
                mPcMSRewardAd[i].initMSReward(AdConstants.msAd_RewardVideoId[i]);
            }
        }
    }
    private static KsRewardAd[] mksRewardAd = null;
    private static int ksRewardArrLen = 0;
    /**
     * As with MH, each id goes to the static KsRewardAd.initRewardAd, while the array only
     * receives plain instances.
     */
    public void initKSReward(){
        ksRewardArrLen = AdConstants.ksAd_RewardVideoId.length;
        mksRewardAd = new KsRewardAd[ksRewardArrLen];
        if(ksRewardArrLen > 0){
            for (int i =0;i<ksRewardArrLen;i++){
                mksRewardAd[i] = new KsRewardAd();
                KsRewardAd.initRewardAd(AdConstants.ksAd_RewardVideoId[i]);
            }
        }
    }

    /**
     * adIndex chooses which configured ad id to show. The platform method runs in this posted task
     * and then posts the actual show, so the ad starts two queue passes after this call.
     */
    public static void showReward(int adIndex, AdListener cb){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Values 0, 1 and 2 pick a platform directly; "3" shows the CSJ reward while isCSJ
                // is true, and any other value, including "4", shows GDT.
                if(isMSPriority.equals(AdConstants.msRewardPriority)){
                    showMSReward(adIndex,cb);
                }else if(isMSPriority.equals(AdConstants.mhRewardPriority)){
                    showMHReward(adIndex,cb);
                }else if(isMSPriority.equals(AdConstants.ksRewardPriority)){
                    showKSReward(adIndex,cb);
                }else if(isMSPriority.equals(AdConstants.ttRewardPriority)&&isCSJ){
                    showCSJReward(adIndex,cb);
                }else {
                    showGDTReward(adIndex,cb);
                }
            }
        });

    }

    /**
     * Fails through the error callback when nothing was initialised or CSJ is disabled. An index
     * past the end is clamped to the last slot: with 3 ids, index 5 becomes 2. A negative index is
     * not clamped, so it must be non-negative.
     */
    public static void showCSJReward(int index, AdListener cb){
        if (!(csjRewardArrLen > 0)||!isCSJ){
            showRewardErrorCb(cb);
            return;
        }
        if (index >= csjRewardArrLen){
            index = csjRewardArrLen - 1;
        }
        // Slots are normally filled by initCSJReward; this only refills a null slot and does not
        // call initReward on it.
        if (mPcCsjRewardVideoAd[index] == null){
            mPcCsjRewardVideoAd[index] = new PcCsjRewardVideoAd();
        }
        // index is reassigned above, so a final-equivalent copy is needed for the anonymous
        // Runnable to capture it.
        int adIdx = index;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mPcCsjRewardVideoAd[adIdx].showReward(adIdx,cb);
            }
        });
    }

    /**
     * Same checks, clamping and deferred show as showCSJReward, against the GDT array.
     */
    public static void showGDTReward(int index, AdListener cb){
        if (!(gdtRewardArrLen > 0)||!isGDT){
            showRewardErrorCb(cb);
            return;
        }
        if (index >= gdtRewardArrLen){
            index = gdtRewardArrLen - 1;
        }
        if (mPcGDTRewardAd[index] == null){
            mPcGDTRewardAd[index] = new PcGDTRewardAd();
        }
        int adIdx = index;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mPcGDTRewardAd[adIdx].showGdtReward(adIdx,cb);
            }
        });
    }

    /**
     * Same checks, clamping and deferred show as showCSJReward, against the MS array.
     */
    public static void showMSReward(int index, AdListener cb){
        if (!(msRewardArrLen > 0)||!isMS){
            showRewardErrorCb(cb);
            return;
        }
        if (index >= msRewardArrLen){
            index = msRewardArrLen - 1;
        }
        if (mPcMSRewardAd[index] == null){
            mPcMSRewardAd[index] = new PcMSRewardAd();
        }
        int adIdx = index;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                mPcMSRewardAd[adIdx].showReward(adIdx,cb);
            }
        });
    }

    /**
     * Same guard as the other reward shows, except that isMh is tested first; the show itself goes
     * through the static MHRewardAd.showReward with the clamped index.
     */
    public static void showMHReward(int index, AdListener cb){
        if (!isMh || !(mhRewardArrLen > 0)){
            showRewardErrorCb(cb);
            return;
        }
        LogUtil.d("adddddd  4444");
        if (index >= mhRewardArrLen){
            index = mhRewardArrLen - 1;
        }
        if (mMHRewardAd[index] == null){
            mMHRewardAd[index] = new MHRewardAd();
        }
        int adIdx = index;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MHRewardAd.showReward(adIdx,cb);
            }
        });
    }

    /**
     * Same guard and clamping as the other reward shows; like MH, the show goes through a static
     * call with the index rather than through the slot object.
     */
    public static void showKSReward(int index, AdListener cb){
        if (!(ksRewardArrLen > 0)||!isKS){
            showRewardErrorCb(cb);
            return;
        }
        if (index >= ksRewardArrLen){
            index = ksRewardArrLen - 1;
        }
        if (mksRewardAd[index] == null){
            mksRewardAd[index] = new KsRewardAd();
        }
        int adIdx = index;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                KsRewardAd.showReward(adIdx,cb);
            }
        });
    }

    /**
     * Runs synchronously on the calling thread. It stores the listener in the static
     * BaseReward.adCb, which adCallback then uses, and reports code -1 with the reward_error
     * string resource.
     */
    public static void showRewardErrorCb(AdListener adCb){
        BaseReward.adCb = adCb;
        BaseReward.adCallback(-1, R.string.reward_error);
    }

    /**
     * Called inside the initAdSdk task. The KS branch initialises the KS SDK before its
     * full-screen ad; any other value, such as "0", sets nothing up.
     */
    private static void initFullVideo(){//初始化全屏
        switch (fullVideoAdType){
            case AdConstants.ksFullAdPriority:
                KsAdSdk.initSDK(MainApp.appContext);
                KsFullVideoAd.initFullScreenAd();
                break;
            case AdConstants.ttFullAdPriority:
                TTFullVideoAd.initFullVideoAd();
                break;
        }
    }

    /**
     * A fullVideoAdType that matches neither constant does nothing, and cb is never called.
     */
    public static void showFullVideo(AdListener cb){//展示全屏
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (fullVideoAdType){
                    case AdConstants.ttFullAdPriority:
                        TTFullVideoAd.ShowFullVideoAd(cb);
                        break;
                    case AdConstants.ksFullAdPriority:
                        KsFullVideoAd.showFullAd(cb);
                        break;
                }
            }
        });
    }

    /**
     * The listener passed to the native init only logs the result. The TTADNative or KsNativeAd
     * instance it creates is kept in a static field and reused by showNativeExpressAd and
     * closeNativeExpress.
     */
    public static void initNativeExpressAd(){//初始化模板广告
        AdListener adCb = new AdListener() {
            @Override
            public void adCallback(String object) {
                Log.e("Native ad     ", "initNativeExpressAd==" +object);
            }
        };
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (nativeAdPlatform){
                    case AdConstants.ttNativeAdPlatform:
                        if (ttNativeAd == null){
                            ttNativeAd = new TTADNative();
                        }
                        ttNativeAd.initNativeAd(adCb);
                        break;
                    case AdConstants.ksNativeAdPlatform:
                        KsAdSdk.initSDK(MainApp.appContext);
                        if (ksNativeAd == null){
                            ksNativeAd = new KsNativeAd();
                        }
                        ksNativeAd.initNativeAd(adCb);
                        break;
                }
            }
        });
    }

    /**
     * If init has not run, this creates the instance but never calls initNativeAd on it, and then
     * calls ShowNative directly.
     */
    public static void showNativeExpressAd(AdListener cb){//展示模板广告
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (nativeAdPlatform){
                    case AdConstants.ttNativeAdPlatform:
                        if (ttNativeAd == null){
                            ttNativeAd = new TTADNative();
                        }
                        ttNativeAd.ShowNative(cb);
                        break;
                    case AdConstants.ksNativeAdPlatform:
                        if (ksNativeAd == null){
                            ksNativeAd = new KsNativeAd();
                        }
                        ksNativeAd.ShowNative(cb);
                        break;
                }
            }
        });
    }

    /**
     * Closes the shared instance for the platform currently selected, so a change to
     * nativeAdPlatform between show and close targets a different object.
     */
    public static void closeNativeExpress(AdListener listener){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (nativeAdPlatform){
                    case AdConstants.ttNativeAdPlatform:
                        if (ttNativeAd == null){
                            ttNativeAd = new TTADNative();
                        }
                        ttNativeAd.closeNative();
                        break;
                    case AdConstants.ksNativeAdPlatform:
                        if (ksNativeAd == null){
                            ksNativeAd = new KsNativeAd();
                        }
                        ksNativeAd.closeNative();
                        break;
                }
            }
        });
    }

    /**
     * Shared native instances, created lazily by whichever of init, show or close runs first for
     * the selected platform.
     */
    public static TTADNative ttNativeAd = null;
    public static KsNativeAd ksNativeAd = null;
    /**
     * The conversion report is sent at once on the caller's thread, before the posted task. The KS
     * and TT values both open SplashAdActivity, and each show builds a new object for the current
     * activity.
     */
    public static void showSplashAd(){//展示开屏广告
        AppReport.report("conversion", "loadSplashAd");
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (splashAdPlatform){
                    case AdConstants.mhSplashAdPlatform:
                        new MHSplashAdActivity(BaseActivity.getCurrentActivity()).showSplash();
                        break;
                    case AdConstants.ksSplashAdPlatform:
                    case AdConstants.ttSplashAdPlatform:
                        new SplashAdActivity(BaseActivity.getCurrentActivity()).showSplash();
                        break;
                }
            }
        });
    }

    /**
     * Records the reference time that setShowSplashAd measures from.
     */
    public static void setPauseTime(){
        startSplashAdTime = DateUtil.getTimeMillisInt();

    }

    /**
     * Shows the full splash only once enough time has passed since setPauseTime. With a delay of
     * 10 the threshold is 10000 ms: an elapsed time of 9500 returns early, while 12000 shows the
     * splash. startSplashAdTime is not reset here, so later calls keep passing the check until
     * setPauseTime runs again.
     */
    public static void setShowSplashAd(){
        if (!isSplashAd){
            return;
        }
        double resumeTime = DateUtil.getTimeMillisInt();
        Log.e("MainActivity", "setShowSplashAd   : "+(resumeTime - startSplashAdTime));
        if ((resumeTime - startSplashAdTime) < showSplashAdDelay*1000){
            return;
        }
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (splashAdPlatform){
                    case AdConstants.mhSplashAdPlatform:
                        new MHSplashAdActivity(BaseActivity.getCurrentActivity()).showFullSplash();
                        break;
                    case AdConstants.ksSplashAdPlatform:
                    case AdConstants.ttSplashAdPlatform:
                        new SplashAdActivity(BaseActivity.getCurrentActivity()).showFullSplash();
                        break;
                }
            }
        });
    }

    /**
     * Banner setup ignores the platform settings and always uses the TT express banner; each call
     * builds a new PCTTExpressBannerAd.
     */
    public static void initBannerAd(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
            new PCTTExpressBannerAd().initTTSDKConfig(MainApp.appContext);
            }
        });
    }

    public static void showBannerAd(int bannerWidth,int bannerHeight){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                new PCTTExpressBannerAd().showTTBannerAd(MainApp.appContext, bannerWidth, bannerHeight);
            }
        });
    }

    /**
     * Unlike show, hiding is not posted, so it runs on the caller's thread and may run before a
     * show that is still queued.
     */
    public static void hideBannerAd(){
        new PCTTExpressBannerAd().hideBanner();
    }

    /**
     * An interstitialAdType that matches neither constant initialises nothing.
     */
    public static void initInteractionAd(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (interstitialAdType){
                    case AdConstants.ttInterstitialAdPriority:
                        new PcTTInteractionAd().initInteractionAd(MainApp.appContext);
                        break;
                    case AdConstants.gdtInterstitialAdPriority:
                        new PcGDTInterstitialAD().initInteractionAd(MainApp.appContext);
                        break;
                }
            }
        });
    }

    /**
     * The width and height reach only the TT interstitial; the GDT show takes no size.
     */
    public static void showInteractionAd(int expressViewWidth,int expressViewHeight) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                switch (interstitialAdType){
                    case AdConstants.ttInterstitialAdPriority:
                        new PcTTInteractionAd().showInteractionAd(expressViewWidth,expressViewHeight);
                        break;
                    case AdConstants.gdtInterstitialAdPriority:
                        new PcGDTInterstitialAD().showInteractionAd();
                        break;
                }
            }
        });
    }

}
