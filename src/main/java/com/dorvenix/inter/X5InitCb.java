package com.dorvenix.inter;

/**
 * X5 内核初始化结束的回调
 */
public interface X5InitCb {
    void initCbFinished();
}
