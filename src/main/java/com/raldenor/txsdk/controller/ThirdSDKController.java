/*
 * Wraps a third-party proxy: doing() marks state 1, asks the proxy to initialise, and when its
 * callback runs marks state 2 and advances the shared step controller. Login results move the step
 * controller on, while payment, named method calls and the enter link go straight to the proxy, so
 * setProxy must be called before any of these.
 */
package com.raldenor.txsdk.controller;

import android.os.Bundle;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

/**
 * 第三方SDK控制器
 */
public class ThirdSDKController implements IStepHandler {
    public IThirdProxy proxy;
    /**
     * 0 before doing(), 1 while the proxy initialises, and 2 once its init callback has run.
     */
    private int _state = 0;

    public int getState() {
        return _state;
    }

    public void setState(int value) {
        _state = value;
    }

    public void setProxy(IThirdProxy proxy) {
        this.proxy = proxy;
    }

    public void doing() {
        setState(1);
        proxy.initSDK(new RaldeNorCallBackListener<Void>() {
            @Override
            public void onCallback(Void data) {
                setState(2);
                RaldenorSDK.ins().step.doStep();
            }
        });
    }

    public void thirdSDKLoginResult(Bundle user) {
        if (user == null) {
            MyLogger.i("第三方登录失败，停留在登录界面");
            return;
        }
        // A null bundle leaves the step unchanged. Otherwise curr is set to 9 before doStep so
        // that step runs next; the tests see 9 once the game URL has loaded.
        StepController step = RaldenorSDK.ins().step;
        step.curr = 9;
        step.doStep();
    }

    public void thirdStartPay(String params) {
        proxy.startPay(params);
    }

    public void thirdMethodCall(String method, String params) {
        proxy.methodInvoke(method, params);
    }

    public String getEnterLink() {
        return proxy.getEnterLink();
    }
}
