// Stand-in for GDT's ad SDK set-up entry (not served): keeps the app id its ads need.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    /** The app id of the last init; ads load only after an init with one. */
    public static String appId;

    public static void init(Context context, String id) {
        appId = id;
        Log.d("GDTAdSdk", "init appId=" + appId);
    }
}
