/*
 * Receives the WeChat SDK response that WXEntryActivity forwards.
 */
package com.dorvenix.awllx.wx;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信回调，WXEntryActivity 收到微信的响应后调用
 */
public interface WxCallback {
    void wxType(BaseResp resp);
}
