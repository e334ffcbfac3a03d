package com.dorvenix.adSdk;

/**
 * 广告结果回调，json 为 {"code":..,"msg":".."}
 */
public interface AdListener {
    void adCallback(String json);
}
