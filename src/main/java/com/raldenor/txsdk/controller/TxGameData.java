/*
 * Holds the game account Bundle for the whole process, shared through the eager singleton
 * getIns().
 */
package com.raldenor.txsdk.controller;

import android.os.Bundle;

/**
 * 游戏帐号数据
 */
public class TxGameData {
    private static final TxGameData ins = new TxGameData();
    public Bundle account = new Bundle();

    public static TxGameData getIns() {
        return ins;
    }
}
