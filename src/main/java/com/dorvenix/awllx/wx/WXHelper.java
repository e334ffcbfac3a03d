/*
 * Starts a login and stores its result. startWechat refreshes the saved uid, token and reftoken
 * through HttpApi when all three are in the default shared preferences; otherwise loginByType logs
 * in as a guest or through WeChat. For WeChat it registers a WxCallback that WXEntryActivity
 * calls, and that callback hands the auth code to HttpApi.getAccessToken. saveTokenData and
 * refreshTokenData copy a login reply into LoginData, save uid, token and reftoken, and keep the
 * raw text in PcSdkData. init must run before startWechat because it sets sp.
 */
package com.dorvenix.awllx.wx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorvenix.Constants;
import com.dorvenix.awllx.MainApp;
import com.dorvenix.awllx.wxapi.WXEntryActivity;
import com.dorvenix.data.LoginData;
import com.dorvenix.data.PcSdkData;
import com.dorvenix.http.HttpApi;
import com.dorvenix.inter.IUserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信及登录：保存的 token 刷新，或按 Constants.loginType 登录（游客 4，微信 6）
 */
public class WXHelper {
    private static final String TAG = "WXHelper";
    /**
     * Shared with WXEntryActivity, which hands each intent to this api; it is set by init or by
     * registerWechat.
     */
    public static IWXAPI api;
    public static SharedPreferences sp;
    /**
     * Each startWechat call replaces this, so only the latest caller gets the player info.
     */
    public static IUserInfo userCallback;
    public static WxCallback wxCallback;
    /**
     * Bound to the main looper, so postUserInfo runs the callback on the UI thread whatever thread
     * the reply comes from.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init() {
        sp = PreferenceManager.getDefaultSharedPreferences(MainApp.appContext);
        api = WXAPIFactory.createWXAPI(MainApp.appContext, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
    }

    /**
     * 开始登录：有保存的 token 时刷新，否则按登录方式登录
     */
    public static void startWechat(IUserInfo callback) {
        userCallback = callback;
        // uid defaults to 0 and the strings to "", so a value that was never saved counts as
        // missing and leads to a fresh login.
        int uid = sp.getInt("uid", 0);
        String token = sp.getString("token", "");
        String reftoken = sp.getString("reftoken", "");
        Log.e(TAG, "startWechat uid " + uid);
        if (uid > 0 && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(reftoken)) {
            HttpApi.getInstance().refreshToken(uid, token, reftoken, new IUserInfo() {
                @Override
                public void getUserInfo(String userInfo) {
                    // The refresh reply is passed on as it arrives; it is not parsed or saved
                    // here.
                    postUserInfo(userInfo);
                }
            });
        } else {
            loginByType();
        }
    }

    public static void loginByType() {
        if (Constants.loginType == Constants.wxType) {
            // The callback is registered before the request is sent, so it is in place when
            // WXEntryActivity receives the response.
            registerWechat(MainApp.appContext, new WxCallback() {
                @Override
                public void wxType(BaseResp resp) {
                    // The type check makes the cast to SendAuth.Resp valid; a cancelled or denied
                    // auth only logs its errCode, and the user callback is not called.
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        HttpApi.getInstance().getAccessToken(((SendAuth.Resp) resp).code);
                    } else {
                        Log.e(TAG, "wx auth failed " + resp.errCode);
                    }
                }
            });
            WXEntryActivity.doWXLogin();
        } else {
            // Any loginType other than wxType logs in as a guest.
            HttpApi.getInstance().login(Constants.guestType);
        }
    }

    /**
     * 登录成功，保存登录数据后回调（回调在主线程）
     */
    public static void saveTokenData(String data) throws JSONException {
        // The data is stored first, so getUserInfo returns the same text that was passed in.
        refreshTokenData(data);
        postUserInfo(PcSdkData.getInstance().getUserInfo());
    }

    /**
     * 保存 token 数据：uid token reftoken openid nickname headimgurl isnew
     */
    public static void refreshTokenData(String data) throws JSONException {
        JSONObject obj = new JSONObject(data);
        // uid and token are required and throw JSONException when absent, while the opt fields
        // fall back to "" or 0.
        LoginData.uid = obj.getInt("uid");
        LoginData.token = obj.getString("token");
        LoginData.openid = obj.optString("openid");
        LoginData.nickName = obj.optString("nickname");
        LoginData.headImgUrl = obj.optString("headimgurl");
        LoginData.isNew = obj.optInt("isnew");
        sp.edit().putInt("uid", LoginData.uid)
                .putString("token", LoginData.token)
                .putString("reftoken", obj.getString("reftoken"))
                .apply();
        PcSdkData.getInstance().setUserInfo(data);
    }

    private static void postUserInfo(final String userInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the posted task runs, not when it is posted.
                if (userCallback != null) {
                    userCallback.getUserInfo(userInfo);
                }
            }
        });
    }

    public static void registerWechat(Context context, WxCallback callback) {
        // Creates the api only when init has not; the callback is replaced on every call.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
            api.registerApp(Constants.APP_ID);
        }
        wxCallback = callback;
    }
}
