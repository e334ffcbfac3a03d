/*
 * Writes debug logs under the single tag pcGame.
 */
package com.dorvenix.utils;

import android.util.Log;

/**
 * <p>描述：日志工具</p>
 */
public class LogUtil {

    private static final String TAG = "pcGame";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
