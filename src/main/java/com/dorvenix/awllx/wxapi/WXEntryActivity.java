/*
 * Activity that the WeChat SDK opens to deliver results. onCreate and onNewIntent pass the intent
 * to WXHelper.api, which calls onReq or onResp. onResp forwards the response to
 * WXHelper.wxCallback and closes. doWXLogin sends the auth request that leads here.
 */
package com.dorvenix.awllx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorvenix.awllx.wx.WXHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页面：把微信的响应交给注册的 WxCallback，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WXHelper.api != null) {
            WXHelper.api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest intent while the activity is reused.
        setIntent(intent);
        if (WXHelper.api != null) {
            WXHelper.api.handleIntent(intent, this);
        }
    }

    /**
     * 微信登录授权
     */
    public static void doWXLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        // The check short-circuits, so sent is false when no api exists or when sendReq fails.
        boolean sent = WXHelper.api != null && WXHelper.api.sendReq(req);
        Log.e(TAG, "doWXLogin sendReq " + sent);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp type " + resp.getType() + " errCode " + resp.errCode);
        // The callback runs before finish, on the thread that calls onResp.
        if (WXHelper.wxCallback != null) {
            WXHelper.wxCallback.wxType(resp);
        }
        finish();
    }
}
