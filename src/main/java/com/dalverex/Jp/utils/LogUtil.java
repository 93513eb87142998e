/*
 * Static logging gate: both methods write under the tag game_sdk only while isDebug is true.
 */
package com.dalverex.Jp.utils;

import android.util.Log;

/**
 * SDK 日志, 只在 isDebug 时输出
 */
public class LogUtil {
    private static final String TAG = "game_sdk";
    /**
     * Starts false, so nothing is logged until a caller sets it.
     */
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void k(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }
}
