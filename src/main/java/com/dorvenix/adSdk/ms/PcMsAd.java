/*
 * Initializes the Meishu ad SDK with the application context and the configured app id, logging
 * the id first.
 */
package com.dorvenix.adSdk.ms;

import android.util.Log;

import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.awllx.MainApp;
import com.meishu.sdk.core.AdSdk;

/**
 * 明时 SDK初始化
 */
public class PcMsAd {
    private static final String TAG = PcMsAd.class.getSimpleName();

    public static void initMsAdSdk() {
        Log.d(TAG, "ms init appId = " + AdConstants.msAd_appId);
        AdSdk.init(MainApp.appContext, AdConstants.msAd_appId);
    }
}
