/*
 * Receives one JS prompt message and the handle used to answer it.
 */
package com.dorvenix.x5Web.interfaces;

import com.dorvenix.x5Web.PromptResultImpl;

public interface PromptResultCallback {
    void onResult(String value, PromptResultImpl result);
}
