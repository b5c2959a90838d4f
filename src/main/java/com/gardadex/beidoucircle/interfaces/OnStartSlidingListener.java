/*
 * Callback with no arguments, fired when sliding begins.
 */
package com.gardadex.beidoucircle.interfaces;

/**
 * 描述:开始滑动
 */
public interface OnStartSlidingListener {
    void start();
}
