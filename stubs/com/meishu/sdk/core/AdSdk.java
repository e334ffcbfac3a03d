// Stand-in for the MS ad SDK's set-up entry (not served): keeps the app id its ads need.
package com.meishu.sdk.core;

import android.content.Context;
import android.util.Log;

public class AdSdk {
    /** The app id of the last init; ads load only after an init with one. */
    public static String appId;

    public static void init(Context context, String id) {
        appId = id;
        Log.d("MsAdSdk", "init appId=" + appId);
    }
}
