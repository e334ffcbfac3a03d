/*
 * Reports events in two ways. report sends a Umeng event with a label. The other methods post
 * events to the game server through HttpApi and only log the reply. A JSONException while building
 * a request is printed and dropped, so callers never see a failure.
 */
package com.dorvenix.report;

import android.util.Log;

import com.dorvenix.awllx.MainApp;
import com.dorvenix.http.HttpApi;
import com.dorvenix.http.IHttpCallback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 数据上报：友盟事件，游戏服务器打点
 */
public class AppReport {
    private static final String TAG = "AppReport";

    public static void report(String event, String label) {
        // Uses the application context, so MainApp.appContext must be set first.
        MobclickAgent.onEvent(MainApp.appContext, event, label);
    }

    /**
     * 游戏页面加载完成
     */
    public static void loadingGameUrlFinishReport() {
        try {
            // "app_onload" is the event name sent to the server.
            HttpApi.getInstance().gameReport("app_onload", new IHttpCallback() {
                @Override
                public void httpCallback(String msg) {
                    Log.e(TAG, "app_onload " + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频广告上报
     */
    public static void watchVideoReport(String adId, int adPlat, int adType, int status) {
        try {
            // The ad id, platform, type and status are passed unchanged; nothing acts on the
            // reply.
            HttpApi.getInstance().gameReport(adId, adPlat, adType, status, new IHttpCallback() {
                @Override
                public void httpCallback(String msg) {
                    Log.e(TAG, "watchVideoReport " + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频广告上报（含二级广告信息）
     */
    public static void mhWatchVideoReport(String pAdId, int pAdPlat, String adId, int adPlat, int adType, int status) {
        try {
            // The parent ad's id and platform go before the ad's own id and platform, in
            // mhAdReport's parameter order.
            HttpApi.getInstance().mhAdReport(pAdId, pAdPlat, adId, adPlat, adType, status, new IHttpCallback() {
                @Override
                public void httpCallback(String msg) {
                    Log.e(TAG, "mhWatchVideoReport " + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
