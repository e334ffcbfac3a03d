/*
 * Starts the TurboAgent SDK with the app name and channel, then reports an app activation.
 */
package com.dorvenix.kwaiSdk;

import android.content.Context;
import android.util.Log;

import com.dorvenix.Constants;
import com.kwai.monitor.log.TurboAgent;

/**
 * 快手转化统计
 */
public class KwaiSDK {
    public static void initKwaiSdk(Context context) {
        Log.e("KwaiSDK", "initKwaiSdk channel " + Constants.channel);
        // Init must come before onAppActive, which reports through the started agent.
        TurboAgent.init(context, Constants.appName, Constants.channel);
        TurboAgent.onAppActive();
    }
}
