// Stand-in for the TT (ByteDance) ad SDK's TTAdSdk (not served): keeps the app's config, hands out the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    static TTAdConfig config;
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
