// Stand-in for ByteDance's AppLog SDK (com.bytedance.applog, not served); the ids are made on the
// first init and kept on the device; before init they are "".
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppLog {
    private static String did = "";
    private static String iid = "";
    private static String ssid = "";

    public static void init(Context context, InitConfig config) {
        SharedPreferences sp = context.getSharedPreferences("applog_" + config.aid, Context.MODE_PRIVATE);
        did = idOf(sp, "did");
        iid = idOf(sp, "iid");
        ssid = idOf(sp, "ssid");
    }

    private static String idOf(SharedPreferences sp, String key) {
        String id = sp.getString(key, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).apply();
        }
        return id;
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getSsid() {
        return ssid;
    }
}
