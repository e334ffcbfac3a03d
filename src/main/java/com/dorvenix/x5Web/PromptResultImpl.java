package com.dorvenix.x5Web;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

/**
 * The answer to one JS prompt(): the text confirmed here is what prompt() returns in the page.
 */
public class PromptResultImpl {
    private final JsPromptResult result;

    public PromptResultImpl(JsPromptResult result) {
        this.result = result;
    }

    public void confirm(String value) {
        result.confirm(value);
    }
}
