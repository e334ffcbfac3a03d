/*
 * Starts the KS SDK with the given context, the app id from AdConstants and the app name from
 * string resources, logging the id first.
 */
package com.dorvenix.adSdk.ksAd;

import android.content.Context;
import android.util.Log;

import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.awllx.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

/**
 * 快手 SDK 初始化
 */
public class KsAdSdk {
    private static final String TAG = "KsAdSdk";

    public static void initSDK(Context context) {
        Log.e(TAG, "init ksAd appId : " + AdConstants.ksAd_appId);
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(AdConstants.ksAd_appId)
                .appName(context.getString(R.string.app_name))
                .build());
    }
}
