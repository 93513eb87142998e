/*
 * A one-method callback that hands back a typed result; ThirdSDKController uses it with Void.
 */
package com.raldenor.txsdk.utils;

public interface RaldeNorCallBackListener<T> {
    void onCallback(T data);
}
