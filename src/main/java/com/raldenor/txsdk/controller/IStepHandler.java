package com.raldenor.txsdk.controller;

/**
 * 步骤处理器, 状态 0:未开始 1:进行中 2:完成
 */
public interface IStepHandler {
    int getState();

    void setState(int value);

    void doing();
}
