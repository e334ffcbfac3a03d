/*
 * Holds ad format, network and status codes, per-network priority strings and network ids as
 * static state, and fills the mutable fields from a JSON configuration string. initAdData reads
 * the top-level "ad" and "switch" objects and copies ids into these fields. It also pushes type,
 * splash and preload settings and per-network enable flags into AdManager's static fields. The
 * helpers take JSON text and parse it again on each call. Fields keep their declared defaults
 * until initAdData runs.
 */
package com.dorvenix.adSdk;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConstants {
    /**
     * Ad format codes, distinct ints from 1 to 6.
     */
    public static final int AdType_rewardAd = 1;//激励视频
    public static final int AdType_fullAd = 2;//全屏视频
    public static final int AdType_nativeAd = 3;//原生
    public static final int AdType_splashAd = 4;//开屏
    public static final int AdType_bannerAd = 5;//横幅
    public static final int AdType_InteractionAd = 6;//插屏

    /**
     * Network codes 1 to 5, in the same order as the tt, gdt, mh, ms and ks field groups below.
     */
    public static final int AdRewardType_csj = 1;//穿山甲
    public static final int AdRewardType_gdt = 2;//广点通
    public static final int AdRewardType_mh = 3;
    public static final int AdRewardType_ms = 4;//明时
    public static final int AdRewardType_ks=5;//快手

    /**
     * Set from ad.rewardTipMsg; it becomes empty when that key is absent or the text cannot be
     * parsed.
     */
    public static String rewardTipMsg = "";
    //穿山甲广告
    public static String ttAd_appId = "YOUR_TT_APP_ID";//穿山甲应用ID
    public static String ttAd_FullScreenVideoAdId = "";//穿山甲全屏广告
    public static String ttAd_SplashAdId = "";//穿山甲开屏广告
    public static String ttAd_nativeAdId = "";//穿山甲信息流广告
    /**
     * Null until initAdData runs; afterwards it holds one entry per element of ttAd.rewardVideoId,
     * and the other reward id arrays follow the same rule.
     */
    public static String[] ttAd_RewardVideoAdId;//穿山甲激励视频ID
    public static String ttAd_interstitialId = "";//穿山甲插屏广告
    public static String ttAd_bannerAdId = "";//穿山甲横幅广告
    public static final float expressViewWidth = 350f;
    public static final float expressViewHeight = 250f;
    public static final float androidExpressViewWidth = 340f;
    public static final float androidExpressViewHeight = 150f;

    //广点通
    public static String gdtAd_appId = "YOUR_GDT_APP_ID";//广点通应用ID
    public static String[] gdtAd_RewardVideoId;//广点通激励视频ID
    public static String gdtAd_interstitialId = "YOUR_GDT_INTERSTITIAL_ID";//广点通插屏
    public static String mhAd_appId = "";//味厚应用ID
    public static String mhAd_SplashId = "";//味厚开屏广告
    public static String mhAd_nativeId = "";//味厚信息流广告
    public static String[] mhAd_RewardVideoId;//味厚激励视频
    //明时的
    public static String msAd_appId = "YOUR_MS_APP_ID";//明时广告ID
    public static String[] msAd_RewardVideoId;//明时激励视频广告

    public static String ksAd_appId = "";//快手应用ID
    public static String ksAd_FullScreenVideoAdId = "";//快手全屏广告
    public static String ksAd_SplashId = "";//快手开屏广告
    public static String ksAd_nativeAdId = "";//快手信息流广告
    public static String[] ksAd_RewardVideoId;//快手激励视频

    /**
     * Status codes run from 1 to 5 in the order request, expose, show, click, complete.
     */
    public static final int AdStatus_requestAd = 1;//广告请求
    public static final int AdStatus_exposeAd = 2;//广告曝光
    public static final int AdStatus_showAd = 3;//广告显示
    public static final int AdStatus_clickAd = 4;//广告点击
    public static final int AdStatus_complete = 5;//广告完成

    /**
     * Priority strings per network are ms "0", mh "1", ks "2", tt "3" and gdt "4"; all five
     * constants of one network share the same value.
     */
    public static final String ttFullAdPriority = "3";
    public static final String ttSplashAdPlatform = "3";
    public static final String ttNativeAdPlatform = "3";
    public static final String ttRewardPriority = "3";
    public static final String ttInterstitialAdPriority = "3";

    public static final String gdtFullAdPriority = "4";
    public static final String gdtSplashAdPlatform = "4";
    public static final String gdtNativeAdPlatform = "4";
    public static final String gdtRewardPriority = "4";
    public static final String gdtInterstitialAdPriority = "4";

    public static final String mhFullAdPriority = "1";
    public static final String mhSplashAdPlatform = "1";
    public static final String mhNativeAdPlatform = "1";
    public static final String mhRewardPriority = "1";
    public static final String mhInterstitialAdPriority = "1";

    public static final String msFullAdPriority = "0";
    public static final String msSplashAdPlatform = "0";
    public static final String msNativeAdPlatform = "0";
    public static final String msRewardPriority = "0";
    public static final String msInterstitialAdPriority = "0";

    public static final String ksFullAdPriority = "2";
    public static final String ksSplashAdPlatform = "2";
    public static final String ksNativeAdPlatform = "2";
    public static final String ksRewardPriority = "2";
    public static final String ksInterstitialAdPriority = "2";
    /**
     * Scalar keys go through getJsonStr, which yields "" when a key is missing, but the
     * rewardVideoId arrays go through getJsonStrArray, which throws when a network object or its
     * array is missing. Such a throw ends the method midway, and the fields and AdManager flags
     * set before it stay updated.
     */
    public static void initAdData(String json) throws JSONException {
        String ad = getJsonStr(json, "ad");
        String ttAd = getJsonStr(ad, "ttAd");
        String mhAd = getJsonStr(ad, "mhAd");
        String gdtAd = getJsonStr(ad, "gdtAd");
        String msAd = getJsonStr(ad, "msAd");
        String ksAd = getJsonStr(ad, "ksAd");

        rewardTipMsg = getJsonStr(ad, "rewardTipMsg");
        String isMSPriority = getJsonStr(ad, "isMSPriority");//明时是否是优先投
        String isPreload = getJsonStr(ad, "isPreload");//是否预加载
        AdManager.fullVideoAdType = getJsonStr(ad, "fullVideoAdType");//全屏广告
        AdManager.interstitialAdType = getJsonStr(ad, "interstitialAdType");//插屏广告
        AdManager.splashAdPlatform = getJsonStr(ad, "splashAdType");//开屏广告
        AdManager.nativeAdPlatform = getJsonStr(ad, "nativeType");//信息流广告
        AdManager.isMSPriority = isMSPriority;
        // Preload and splash are switched on only when the string is exactly "0"; any other value,
        // including "" for an absent key, gives false.
        AdManager.isPreload = isPreload.equals("0");

        String initSwitch = getJsonStr(json, "switch");
        String isOpen = getJsonStr(initSwitch, "isOpenSplash");//是否开启开屏广告
        String delayTime = getJsonStr(initSwitch, "splashTime");//延迟时间
        AdManager.isSplashAd = isOpen.equals("0");
        // parseInt throws NumberFormatException when splashTime is absent or not an integer: "3"
        // gives 3, but "" stops the method here, before any network ids are set.
        AdManager.showSplashAdDelay =Integer.parseInt( delayTime);
        //穿山甲广告
        ttAd_appId = getJsonStr(ttAd, "appId");
        ttAd_FullScreenVideoAdId = getJsonStr(ttAd, "fullScreenVideoAdId");
        ttAd_SplashAdId = getJsonStr(ttAd, "splashAdId");
        ttAd_nativeAdId = getJsonStr(ttAd, "nativeId");
        ttAd_RewardVideoAdId = setRewardIdArr(getJsonStrArray(ttAd, "rewardVideoId"));
        ttAd_interstitialId=getJsonStr(ttAd, "interstitialId");
        ttAd_bannerAdId=getJsonStr(ttAd, "bannerId");

        // tt is enabled when it has at least one reward video id, while gdt, mh, ms and ks are
        // enabled by a non-empty appId.
        AdManager.isCSJ = true;
        if (ttAd_RewardVideoAdId.length <= 0) {
            AdManager.isCSJ = false;
        }

        //广点通广告
        gdtAd_appId = getJsonStr(gdtAd, "appId");
        gdtAd_RewardVideoId = setRewardIdArr(getJsonStrArray(gdtAd, "rewardVideoId"));
        gdtAd_interstitialId=getJsonStr(gdtAd, "interstitialId");
        AdManager.isGDT = true;
        if (TextUtils.isEmpty(gdtAd_appId)) {
            AdManager.isGDT = false;
        }


        mhAd_appId = getJsonStr(mhAd, "appId");
        mhAd_SplashId = getJsonStr(mhAd, "splashAdId");
        mhAd_nativeId = getJsonStr(mhAd, "nativeId");
        mhAd_RewardVideoId = setRewardIdArr(getJsonStrArray(mhAd, "rewardVideoId"));
        AdManager.isMh = true;
        if (TextUtils.isEmpty(mhAd_appId)) {
            AdManager.isMh = false;
        }
        //明时广告
        msAd_appId = getJsonStr(msAd, "appId");
        AdManager.isMS = true;
        if (TextUtils.isEmpty(msAd_appId)) {
            AdManager.isMS = false;
        }
        // The ms reward ids are read after the enable check, so a throw here leaves isMS already
        // set.
        msAd_RewardVideoId = setRewardIdArr(getJsonStrArray(msAd, "rewardVideoId"));

        //快手广告
        ksAd_appId = getJsonStr(ksAd, "appId");
        ksAd_FullScreenVideoAdId = getJsonStr(ksAd, "fullScreenVideoAdId");
        AdManager.isKS = true;
        if (TextUtils.isEmpty(ksAd_appId)) {
            AdManager.isKS = false;
        }
        ksAd_SplashId = getJsonStr(ksAd, "splashAdId");
        ksAd_nativeAdId = getJsonStr(ksAd, "nativeId");
        ksAd_RewardVideoId = setRewardIdArr(getJsonStrArray(ksAd, "rewardVideoId"));
    }

    /**
     * Each call parses json again, and a JSONException from bad or empty text, or from a value
     * that cannot be read as a string, is caught and yields "". A nested object comes back as its
     * JSON text, which is why initAdData can pass the result straight into another getJsonStr
     * call.
     */
    private static String getJsonStr(String json, String key) {
        String valueStr = "";
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has(key)) {
                valueStr = obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return valueStr;
    }

    /**
     * Unlike getJsonStr, this lets JSONException escape, both when json is not an object and when
     * key is missing or not an array.
     */
    private static JSONArray getJsonStrArray(String json, String key) throws JSONException {
        JSONObject obj = new JSONObject(json);
        return obj.getJSONArray(key);
    }

    /**
     * Copies each element's toString into an array of the same length: ["a", 7] gives {"a", "7"},
     * and an empty JSON array gives a zero-length array. Each id is also logged at error level.
     */
    private static String[] setRewardIdArr(JSONArray arr) throws JSONException {
        String[] idArr = new String[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            String idStr = arr.get(i).toString();
            Log.e("HttpApi idStr ", idStr);
            idArr[i] = idStr;
        }
        return idArr;
    }
}
