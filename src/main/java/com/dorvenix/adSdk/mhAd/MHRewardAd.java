/*
 * Plays a reward video from the DSP SDK, keeping one static RewardVideoAd and the flags around it.
 * initMhReward creates the ad and its listener. showReward plays a cached ad at once, or marks a
 * play as pending, in which case onVideoCached starts it. If loading fails while a play is
 * pending, showOtherReward hands the request to another network through AdManager. Each lifecycle
 * step sends an adCallback code to the caller and a report through getMhSdkData, which reads the
 * ad's config to learn which underlying network served it.
 */
package com.dorvenix.adSdk.mhAd;

import android.text.TextUtils;
import android.util.Log;

import com.dorvenix.BaseActivity;
import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.adSdk.BaseReward;
import com.dorvenix.awllx.R;
import com.dorvenix.report.AppReport;
import com.myhayo.dsp.listener.RewardAdListener;
import com.myhayo.dsp.view.RewardVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满幻 激励视频
 */
public class MHRewardAd extends BaseReward {
    private static final String TAG = MHRewardAd.class.getSimpleName();
    private static RewardVideoAd rewardVideoView = null;
    static String adId = "";
    private static boolean isReady = false;
    private static boolean isLoading = false;
    private static boolean mIsPlay = false;
    /**
     * Index chosen in showReward, handed to the fallback network if loading fails.
     */
    private static int mAdIndex = 0;
    private static   int parentAdPlat=1;
    /**
     * mhPosID, platId and adplat keep their values between reports; getMhSdkData overwrites them
     * only when the config supplies new ones.
     */
    private   static String mhPosID="";
    private   static  int platId=0;
    private   static  int adplat=AdConstants.AdRewardType_mh;


    /**
     * Values of the config's plat field that getMhSdkData maps to report types.
     */
    private final static int SAAS = 1;
    private final static int ttAd = 62;
    private final static int gdtAd = 40;
    private final static int ksAd = 90;

    /**
     * An empty id ends with a -1 error callback, and no load is started.
     */
    public static void initMhReward(String ad_id) {
        adId = ad_id;
        if (TextUtils.isEmpty(adId)) {
            adCallback(-1, R.string.reward_error);
            return;
        }
        //上报数据
        AppReport.mhWatchVideoReport(adId,parentAdPlat,adId,adplat,AdConstants.AdType_rewardAd,AdConstants.AdStatus_requestAd);
        // Each call builds a new ad object that replaces the previous one; it is not ready until it
        // is cached.
        isReady = false;
        isLoading = true;
        rewardVideoView = new RewardVideoAd(BaseActivity.getCurrentActivity(), adId, new RewardAdListener() {
            /**
             * 奖励达成
             */
            @Override
            public void onAdVideoComplete() {
                Log.d(TAG, " mh onAdVideoComplete: ");
                // Clearing isReady makes the next showReward load a new ad instead of replaying
                // this one.
                isReady=false;
                adCallback(102, R.string.reward_end);
                getMhSdkData(AdConstants.AdStatus_complete);
                mIsPlay = false;
                AppReport.report("showRewardVideo", "RewardVideoComplete");
            }

            /**
             * 缓存完成
             */
            @Override
            public void onVideoCached() {
                Log.d(TAG, "mh onVideoCached:"+"adId = "+adId);
                isReady=true;
                isLoading=false;
                // A play requested during loading starts here, with the start time taken before
                // showing.
                if (mIsPlay) {
                    //设置开始时间;
                    getStartTime();
                    rewardVideoView.showRewardVideo();
                }
                getMhSdkData(AdConstants.AdStatus_exposeAd);
            }
            /**
             * 广告位准备就绪
             */
            @Override
            public void onAdReady() {
                Log.d(TAG, "mh onAdReady: "+"");
            }
            /**
             * 广告位展现失败
             */
            @Override
            public void onAdFailed(String s) {
                Log.d(TAG, "mh onAdFailed: "+s);
                isLoading=false;

                // A failure falls back to another network only when a play is pending; that
                // network gets the same index and the current callback. Otherwise the caller
                // receives -1 and the callback is dropped.
                if (mIsPlay){
                    showOtherReward(mAdIndex,adCb);
                }else {
                    BaseReward.adCallback(-1, R.string.reward_error);
                    BaseReward.adCb = null;
                }
                mIsPlay=false;
            }

            /**
             * 广告客户端点击
             */
            @Override
            public void onAdClick() {
                Log.d(TAG, "mh onAdClick: ");

                // isClickAd is reset in showReward, so only the first click per showing is
                // reported. The same flag picks the double reward string on close.
                if (!isClickAd)
                    getMhSdkData(AdConstants.AdStatus_clickAd);

                isClickAd = true;
            }

            /**
             * 视频交互结束 关闭
             */
            @Override
            public void onAdClose() {
                Log.d(TAG, "mh onAdClose: ");
                getEndTime();
                BaseReward.adCallback(101, isClickAd ? R.string.reward_double : R.string.reward_single);
                BaseReward.adCb = null;
                // After a close, the next ad is loaded in advance only when preloading is on, this
                // network holds reward priority and AdManager.isMh is set.
                if(AdManager.isPreload&&AdManager.isMSPriority.equals(AdConstants.mhRewardPriority)&&AdManager.isMh){initMhReward(adId);}
            }

            /**
             * 视频完成
             */
            @Override
            public void onAdFinish() {

                // Sends the same 102 as onAdVideoComplete, but leaves isReady and the reports
                // untouched.
                BaseReward.adCallback(102, R.string.reward_end);
                mIsPlay = false;

            }

            /**
             * 视频播放广告展现
             */
            @Override
            public void onAdShow() {
                // The init code 0 and the start code 100 are sent back to back when the video
                // appears.
                BaseReward.adCallback(0, R.string.reward_init);
                BaseReward.adCallback(100, R.string.reward_start);
                //设置开始时间;
                getStartTime();
                showMsg();
                getMhSdkData(AdConstants.AdStatus_showAd);
                AppReport.report("showRewardVideo", "RewardVideoShow");
            }
        });
    }


    /**
     * adIndex must be a valid index into AdConstants.mhAd_RewardVideoId, or the lookup throws. The
     * click flag and the pending-play flag are reset for this showing.
     */
    public static void showReward(final int adIndex, AdListener adCb) {
        BaseReward.adCb = adCb;
        mIsPlay = false;
        mAdIndex = adIndex;
        isClickAd = false;
        adId = AdConstants.mhAd_RewardVideoId[adIndex];
        if (isReady&&rewardVideoView != null) {
            rewardVideoView.showRewardVideo();
        } else {
            // An ad still loading is waited for; its cache callback shows it.
            mIsPlay = true;
            if (!isLoading) {
                initMhReward(adId);
            }
        }
    }
    /**
     * Fallback order: MS, then KS, each only when the priority setting equals mhRewardPriority,
     * then CSJ if enabled, and GDT in every other case.
     */
    private static void showOtherReward(int adIndex, AdListener adListener){
        if(AdManager.isMS&&AdManager.isMSPriority.equals(AdConstants.mhRewardPriority)) {
            AdManager.showMSReward(adIndex,adListener);
        }else if(AdManager.isKS&&AdManager.isMSPriority.equals(AdConstants.mhRewardPriority)){
            AdManager.showKSReward(adIndex,adListener);
        } else if(AdManager.isCSJ){
            AdManager.showCSJReward(adIndex,adListener);
        }  else {
            AdManager.showGDTReward(adIndex,adListener);
        }
    }

    /**
     * Reports nothing until the first ad object has been created.
     */
    private static void getMhSdkData(int status){

         if(rewardVideoView==null){
             return;
         }

        try {
            // A config without posId throws here, and the empty catch leaves mhPosID and platId as
            // they were. A config without a plat key keeps the previous platId.
            JSONObject mhJsonObject = rewardVideoView.getConfig();
            mhPosID = mhJsonObject.getString("posId");
            if(mhJsonObject.has("plat"))
            platId = mhJsonObject.getInt("plat");
            Log.d(TAG, " MHRewardAd mhJsonObject: "+mhJsonObject);
        } catch (JSONException e) {
        }

        if(TextUtils.isEmpty(mhPosID))
            mhPosID=adId;

        // Example: plat 62 matches ttAd and is reported as AdRewardType_csj. An unmatched plat
        // leaves adplat from the previous report.
        switch(platId){
            case SAAS:
                adplat= AdConstants.AdRewardType_mh;
                break;
            case gdtAd:
                adplat=AdConstants.AdRewardType_gdt;
                break;
            case ttAd:
                adplat=AdConstants.AdRewardType_csj;
                break;
            case ksAd:
                adplat=AdConstants.AdRewardType_ks;
                break;
        }
        Log.d(TAG, " MHRewardAd "+" status: "+status);


        AppReport.mhWatchVideoReport(adId,parentAdPlat,mhPosID,adplat,AdConstants.AdType_rewardAd,status);
    }
}
