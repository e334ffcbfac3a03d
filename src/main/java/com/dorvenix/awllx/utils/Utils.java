/*
 * Static helpers for device details and small parsing jobs: reading a string value from JSON,
 * comparing dotted version strings, reading device identifiers, naming the current network type,
 * reading the wlan0 hardware address and checking whether the package com.tencent.mm is installed.
 * Device reads go through MainApp.appContext, and most catch failures and return an empty string
 * or the Android ID instead of throwing.
 */
package com.dorvenix.awllx.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvenix.awllx.MainApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * <p>描述：设备信息与常用方法，所有返回值都不为 null</p>
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * @return key 对应的值的文字；没有该 key 或 json 无法解析时为 ""
     */
    public static String getJsonStr(String json, String key) {
        // Malformed JSON lands in the catch and yields "", the same as a missing key.
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has(key)) {
                return obj.getString(key);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getJsonStr " + key + " " + e.getMessage());
        }
        return "";
    }

    /**
     * 比较两个点分版本号
     * @return a 较新时为 1，较旧时为 -1，相同为 0；空段按 0 计
     */
    public static int compareVersion(String a, String b) {
        // A null version counts as no segments, so it equals "0" or "0.0" and is older than "1".
        String[] as = a == null ? new String[0] : a.split("\\.");
        String[] bs = b == null ? new String[0] : b.split("\\.");
        // Missing trailing segments count as 0 and segments compare as numbers, e.g. "1.2" vs
        // "1.2.0" gives 0 and "1.10" vs "1.9" gives 1.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length ? versionPart(as[i]) : 0;
            long y = i < bs.length ? versionPart(bs[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // Everything from the first non-digit on is dropped, so "3beta" reads as 3 and "rc1" reads
        // as 0.
        String digits = part.trim().replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) MainApp.appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 设备 IMEI；读不到时（Android 10 起无权限读取）用 Android ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId() {
        String id = null;
        try {
            // Any exception, such as a missing permission, is caught so the method falls back
            // instead of failing.
            id = telephony().getDeviceId();
        } catch (Exception e) {
            Log.e(TAG, "getDeviceId " + e.getMessage());
        }
        // A null or empty IMEI falls back to the Android ID, which this class never returns as
        // null.
        return TextUtils.isEmpty(id) ? getAndroidId() : id;
    }

    /**
     * 第二卡槽 IMEI，读不到时为 ""
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI_2() {
        String id = null;
        try {
            // getImei needs API 26; on older releases slot index 1 is never read and "" is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = telephony().getImei(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "getIMEI_2 " + e.getMessage());
        }
        return id == null ? "" : id;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(MainApp.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * @return "wifi"、"2g"、"3g"、"4g"、"5g"、"mobile"，无网络时为 "none"
     */
    public static String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) MainApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No manager, no active network or a network not connected all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A connection that is not wifi is classed by subtype, and a subtype outside these lists
        // returns "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * wlan0 的硬件地址，如 "aa:bb:cc:dd:ee:ff"；读不到时为 ""
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0 with a readable address is used, and the first
                // match returns.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte is masked to 0..255 and printed as two lowercase hex digits, e.g.
                    // byte -1 becomes "ff"; colons go only between bytes.
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress " + e.getMessage());
        }
        return "";
    }

    public static boolean isWechatInstalled() {
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws matters.
            MainApp.appContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
