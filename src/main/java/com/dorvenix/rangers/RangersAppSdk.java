/*
 * Starts AppLog with the JL_ID and channel from Constants on the application context, then logs
 * the device id.
 */
package com.dorvenix.rangers;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.dorvenix.Constants;
import com.dorvenix.awllx.MainApp;

/**
 * 巨量 AppLog 统计
 */
public class RangersAppSdk {
    public static void initJLSdk() {
        InitConfig config = new InitConfig(Constants.JL_ID, Constants.channel);
        // MainApp.appContext must already be set when this runs.
        AppLog.init(MainApp.appContext, config);
        Log.e("RangersAppSdk", "initJLSdk did " + AppLog.getDid());
    }
}
