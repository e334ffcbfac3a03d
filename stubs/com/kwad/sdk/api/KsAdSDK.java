// Stand-in for the KS (Kuaishou) ad SDK's KsAdSDK (not served): keeps the app's config, hands out the load manager.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    static SdkConfig config;
    private static final KsLoadManager loadManager = new KsLoadManager();

    public static boolean init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        return true;
    }

    public static KsLoadManager getLoadManager() {
        return loadManager;
    }
}
