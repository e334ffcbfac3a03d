/*
 * Shared state and helpers for the reward and full-screen ad classes. One static listener, adCb,
 * hears every result as a {code, msg} JSON string built from a string resource, and subclasses
 * clear it after the final result of a show. The click flag and start time are also static, so two
 * shows in flight would share them.
 */
package com.dorvenix.adSdk;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvenix.awllx.MainApp;
import com.dorvenix.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告基类：回调页面、记录展示时间、奖励提示
 */
public class BaseReward {
    public static final String TAG = "BaseReward";
    public static AdListener adCb;
    public static boolean isClickAd = false;
    /**
     * Zero until getStartTime runs, so an end logged first measures from zero.
     */
    private static double startTime = 0;

    public static void adCallback(int code, int msgRes) {
        // With no listener the result is dropped, which is what happens to events arriving after a
        // subclass has set adCb to null.
        if (adCb == null) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("msg", MainApp.appContext.getString(msgRes));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "adCallback : " + obj);
        adCb.adCallback(obj.toString());
    }

    public static void getStartTime() {
        startTime = DateUtil.getTimeMillisInt();
    }

    public static void getEndTime() {
        double endTime = DateUtil.getTimeMillisInt();
        Log.e(TAG, "广告展示时长(ms) : " + (endTime - startTime));
    }

    public static void showMsg() {
        if (!TextUtils.isEmpty(AdConstants.rewardTipMsg)) {
            Toast.makeText(MainApp.appContext, AdConstants.rewardTipMsg, Toast.LENGTH_LONG).show();
        }
    }
}
