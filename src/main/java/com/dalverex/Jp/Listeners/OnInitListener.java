/*
 * Receives the SDK initialization result; dalverexUtil.InitSdk calls exactly one of the two
 * methods on the main thread.
 */
package com.dalverex.Jp.Listeners;

/**
 * 初始化回调
 */
public interface OnInitListener {
    void Success();

    void Faile();
}
