/*
 * setPromptResult installs a WebChromeClient that replaces any earlier one. Each prompt message
 * goes to the callback with a PromptResultImpl that answers it. webOnResume only forwards to the
 * web view's onResume.
 */
package com.dorvenix.x5Web;

import android.content.Context;

import com.dorvenix.x5Web.interfaces.PromptResultCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The game's web view: every JS prompt() goes to the callback set by setPromptResult.
 */
public class CustomWebView extends X5WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public void setPromptResult(final PromptResultCallback callback) {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The callback must confirm the result, because the page's prompt() call waits for
                // that answer.
                callback.onResult(message, new PromptResultImpl(result));
                // Returning true marks the prompt as handled, so no default dialog is shown.
                return true;
            }
        });
    }

    public void webOnResume() {
        onResume();
    }
}
