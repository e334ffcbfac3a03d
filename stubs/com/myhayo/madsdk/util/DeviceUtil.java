// Stand-in for the MH ad SDK's device helper (not served): keeps the OAID the app hands it.
package com.myhayo.madsdk.util;

public class DeviceUtil {
    private static String oaId = "";

    public static void setOaId(String id) {
        oaId = id;
    }
}
