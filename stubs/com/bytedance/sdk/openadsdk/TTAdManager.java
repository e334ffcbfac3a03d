// Stand-in for the TT ad SDK's TTAdManager (not served): makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The real SDK asks for phone-state and location permissions here; the stand-in needs none. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
