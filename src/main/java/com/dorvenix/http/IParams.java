/*
 * Declares one hook, paramsSign, that takes and returns nothing.
 */
package com.dorvenix.http;

/**
 * 请求公共参数
 */
public interface IParams {
    void paramsSign();
}
