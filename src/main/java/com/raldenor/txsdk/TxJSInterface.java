/*
 * Bridge object exposed to the game's web page; each call is passed on to the web game controller.
 */
package com.raldenor.txsdk;

import android.webkit.JavascriptInterface;

/**
 * 游戏页面通过 txApp 调用的接口
 */
public class TxJSInterface {

    /**
     * JavaScript bridge calls arrive on a WebView background thread, so the event is posted to the
     * UI thread and handled after this method returns.
     */
    @JavascriptInterface
    public void handlerJSEvent(final int type, final String params) {
        RaldenorSDK.ins().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaldenorSDK.ins().gameController.handlerJSEvent(type, params);
            }
        });
    }

    /**
     * Runs directly on the bridge thread so it can return a value synchronously.
     */
    @JavascriptInterface
    public String getPayFlag() {
        return RaldenorSDK.ins().gameController.getPayFlag();
    }
}
