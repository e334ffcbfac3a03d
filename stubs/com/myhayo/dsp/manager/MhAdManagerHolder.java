// Stand-in for the MH ad SDK's set-up entry (not served): keeps the app id its ads need.
package com.myhayo.dsp.manager;

import android.content.Context;
import android.util.Log;

public class MhAdManagerHolder {
    /** The app id of the last init; ads load only after an init with one. */
    public static String appId;

    public static void init(Context context, String id) {
        appId = id;
        Log.d("MhAdManagerHolder", "init appId=" + appId);
    }
}
