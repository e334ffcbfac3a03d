/*
 * Starts the GDT SDK with the application context and the app id from AdConstants, logging the id
 * first; the interstitial class calls it before each load, so it may run many times.
 */
package com.dorvenix.adSdk.gdt;

import android.util.Log;

import com.dorvenix.adSdk.AdConstants;
import com.dorvenix.awllx.MainApp;
import com.qq.e.comm.managers.GDTAdSdk;

/**
 * 优量汇 SDK初始化
 */
public class PcGdtAd {
    private static final String TAG = PcGdtAd.class.getSimpleName();

    public static void initGdt() {
        Log.d(TAG, "gdt init appId = " + AdConstants.gdtAd_appId);
        GDTAdSdk.init(MainApp.appContext, AdConstants.gdtAd_appId);
    }
}
