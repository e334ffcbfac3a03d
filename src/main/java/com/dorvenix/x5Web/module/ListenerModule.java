package com.dorvenix.x5Web.module;

import com.dorvenix.x5Web.jsbridge.JsBridge;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Native events to the page: each calls the page's listener of the same name (window.javaToJS,
 * window.onPause, window.onResume) with the value, when the page defines it.
 */
public class ListenerModule {

    public static void javaToJS(WebView webView, String value) {
        callPage(webView, "javaToJS", JSONObject.quote(value));
    }

    public static void onPause(WebView webView, int value) {
        callPage(webView, "onPause", String.valueOf(value));
    }

    public static void onResume(WebView webView, String value) {
        callPage(webView, "onResume", JSONObject.quote(value));
    }

    private static void callPage(WebView webView, String listener, String jsValue) {
        JsBridge.evaluate(webView, "if(typeof window." + listener + "==='function'){window."
                + listener + "(" + jsValue + ");}");
    }
}
