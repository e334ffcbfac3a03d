/*
 * Receives player info text; WXHelper delivers it on the main thread.
 */
package com.dorvenix.inter;

/**
 * 登录完成后回传玩家信息
 */
public interface IUserInfo {
    void getUserInfo(String userInfo);
}
