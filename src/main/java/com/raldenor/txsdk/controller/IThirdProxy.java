/*
 * Contract for a third-party platform adapter: init, pre-login, pay, logout, forwarding of
 * activity events, and a generic method call by name.
 */
package com.raldenor.txsdk.controller;

import android.content.Intent;

import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * 第三方平台代理
 */
public interface IThirdProxy {
    void initSDK(RaldeNorCallBackListener<Void> callBackListener);

    void preSDKLogin();

    String getPayFlag();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityRestart();

    void onActivityNewIntent(Intent intent);

    void onActivityBackPress();

    void loginOut(String data);

    String getEnterLink();

    void startPay(String data);

    void methodInvoke(String method, String json);
}
