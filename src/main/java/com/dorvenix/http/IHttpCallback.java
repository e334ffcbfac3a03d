/*
 * Receives a request's reply text; HttpUtils logs a thrown JSONException.
 */
package com.dorvenix.http;

import org.json.JSONException;

/**
 * 网络请求回调，参数为服务器返回的 JSON 文本
 */
public interface IHttpCallback {
    void httpCallback(String msg) throws JSONException;
}
