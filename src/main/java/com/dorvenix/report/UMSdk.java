/*
 * Starts Umeng statistics on the application context with the key, channel, phone device type and
 * secret from Constants, and logs the channel first.
 */
package com.dorvenix.report;

import android.util.Log;

import com.dorvenix.Constants;
import com.dorvenix.awllx.MainApp;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计
 */
public class UMSdk {
    public static void initUMSdk() {
        Log.e("UMSdk", "initUMSdk channel " + Constants.channel);
        UMConfigure.init(MainApp.appContext, Constants.UM_ID, Constants.channel,
                UMConfigure.DEVICE_TYPE_PHONE, Constants.UmSecret);
    }
}
