// Stand-in for Kuaishou's conversion SDK (not served); its server can't be reached here, so the
// activation is only recorded and logged, once per app run.
package com.kwai.monitor.log;

import android.content.Context;
import android.util.Log;

public class TurboAgent {
    private static Context appContext;
    private static String appName;
    private static String channel;
    private static boolean activeSent;

    public static void init(Context context, String name, String ch) {
        appContext = context.getApplicationContext();
        appName = name;
        channel = ch;
    }

    public static void onAppActive() {
        if (appContext == null || activeSent) {
            return;
        }
        activeSent = true;
        Log.d("TurboAgent", "app active " + appName + " channel " + channel);
    }
}
