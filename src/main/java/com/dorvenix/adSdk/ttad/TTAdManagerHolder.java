package com.dorvenix.adSdk.ttad;

import android.content.Context;
import android.util.Log;

import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.awllx.R;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲 SDK 初始化
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    // Runs on every call, so a later config's app id replaces the earlier one.
    public static void init(Context context) {
        Log.e(TAG, "init ttAd appId : " + AdConstants.ttAd_appId);
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(AdConstants.ttAd_appId)
                .appName(context.getString(R.string.app_name))
                .build());
    }
}
