/*
 * Static entry points that the web page calls through the bridge. Each one forwards to a native
 * service and, where a JsCallback is passed, returns the result to it. Server calls go through
 * HttpApi and hand the raw reply string back through httpCallback. Ad calls go through AdManager,
 * with adListener passing each event JSON on unchanged. Calls that touch activities or views are
 * posted onto mainHandler; the rest run on whatever thread the bridge invokes them from.
 */
package com.dorvenix.x5Web.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorvenix.BaseActivity;
import com.dorvenix.activity.FeedbackActivity;
import com.dorvenix.activity.MainActivity;
import com.dorvenix.activity.WebFeedback;
import com.dorvenix.adSdk.AdListener;
import com.dorvenix.adSdk.AdManager;
import com.dorvenix.data.PcSdkData;
import com.dorvenix.http.HttpApi;
import com.dorvenix.http.IHttpCallback;
import com.dorvenix.x5Web.jsbridge.JsBridge;

import recommend.RecommendedDialog;

/**
 * The page's calls into native (window.MyBridge.NativeModule.*). Each answer goes to the page's
 * callback: the reply JSON of the server call or the ad event JSON.
 */
public class NativeModule {
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread no matter which
     * thread delivered the page's call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once; the loading view is hidden later, when the main looper runs the posted
     * task.
     */
    public static void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.hideLoading();
            }
        });
    }

    public static void getUserInfo(JsBridge.JsCallback cb) {
        // The reply is handed to cb within this call, using the value PcSdkData holds now; no
        // server request is made.
        cb.apply(PcSdkData.getInstance().getUserInfo());
    }

    public static void showReward(int index, JsBridge.JsCallback cb) {
        AdManager.showReward(index, adListener(cb));
    }

    public static void showFullVideo(JsBridge.JsCallback cb) {
        AdManager.showFullVideo(adListener(cb));
    }

    public static void showNativeExpressAd(JsBridge.JsCallback cb) {
        AdManager.showNativeExpressAd(adListener(cb));
    }

    public static void closeNativeExpress(JsBridge.JsCallback cb) {
        AdManager.closeNativeExpress(adListener(cb));
    }

    /**
     * Banner and interaction ads take no callback, so the page gets no event back from them.
     */
    public static void showBannerAd(int width, int height) {
        AdManager.showBannerAd(width, height);
    }

    public static void hideBannerAd() {
        AdManager.hideBannerAd();
    }

    public static void showInteractionAd(int width, int height) {
        AdManager.showInteractionAd(width, height);
    }

    public static void initNative() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.initNative();
            }
        });
    }

    public static void getMyCoin(JsBridge.JsCallback cb) {
        HttpApi.getInstance().getMyCoin(httpCallback(cb));
    }

    public static void addGold(int typ, JsBridge.JsCallback cb) {
        HttpApi.getInstance().addGold(typ, httpCallback(cb));
    }

    public static void addCoinByType(int typ, JsBridge.JsCallback cb) {
        HttpApi.getInstance().addCoinByType(typ, httpCallback(cb));
    }

    public static void getCoinList(JsBridge.JsCallback cb) {
        HttpApi.getInstance().getCoinList(httpCallback(cb));
    }

    public static void getRewardCoin(JsBridge.JsCallback cb) {
        HttpApi.getInstance().getRewardCoin(httpCallback(cb));
    }

    public static void getDrawInfo(JsBridge.JsCallback cb) {
        HttpApi.getInstance().getDrawInfo(httpCallback(cb));
    }

    public static void drawCountAdd(int typ, JsBridge.JsCallback cb) {
        HttpApi.getInstance().drawCountAdd(typ, httpCallback(cb));
    }

    public static void luckDraw(JsBridge.JsCallback cb) {
        HttpApi.getInstance().luckDraw(httpCallback(cb));
    }

    public static void luckySignMain(JsBridge.JsCallback cb) {
        HttpApi.getInstance().luckySignMain(httpCallback(cb));
    }

    public static void luckySignIn(JsBridge.JsCallback cb) {
        HttpApi.getInstance().luckySignIn(httpCallback(cb));
    }

    public static void getPersonInfo(JsBridge.JsCallback cb) {
        HttpApi.getInstance().getPersonInfo(httpCallback(cb));
    }

    public static void bindWx(JsBridge.JsCallback cb) {
        HttpApi.getInstance().bindWx(httpCallback(cb));
    }

    /**
     * Starts the screen from the activity BaseActivity reports as current, so one must exist;
     * using that activity as the context means no new-task flag is needed.
     */
    public static void openFeedback() {
        Activity activity = BaseActivity.getCurrentActivity();
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public static void openWebFeedback() {
        Activity activity = BaseActivity.getCurrentActivity();
        activity.startActivity(new Intent(activity, WebFeedback.class));
    }

    public static void showRecommend(final JsBridge.JsCallback cb) {
        // The dialog is shown whatever the reply holds: msg is not parsed here, and the dialog
        // lists RecommendedData.recList as it stands when the dialog is built.
        HttpApi.getInstance().mainRecIndex(new IHttpCallback() {
            @Override
            public void httpCallback(String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new RecommendedDialog(BaseActivity.getCurrentActivity()).show();
                    }
                });
                // Runs on the reply's thread right after posting, so the page usually gets msg
                // before the dialog appears.
                cb.apply(msg);
            }
        });
    }

    /**
     * Every adCallback this listener gets goes to the same cb as an unchanged JSON string.
     */
    private static AdListener adListener(final JsBridge.JsCallback cb) {
        return new AdListener() {
            @Override
            public void adCallback(String json) {
                cb.apply(json);
            }
        };
    }

    // Server replies arrive on a background thread; cb.apply hands them to the page on the main one.
    private static IHttpCallback httpCallback(final JsBridge.JsCallback cb) {
        return new IHttpCallback() {
            @Override
            public void httpCallback(String msg) {
                cb.apply(msg);
            }
        };
    }
}
