/*
 * Runs the launch steps in order from curr, asking each step's handler to start and moving on once
 * it reports done. Step 7 has no handler and hands control to the third-party proxy's preSDKLogin.
 * Moving past step 7 requires curr to be changed from outside, as backToStep does.
 */
package com.raldenor.txsdk.controller;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;

/**
 * 启动步骤: 1 权限检查, 2 第三方SDK初始化, 7 登录, 9 游戏
 */
public class StepController {
    public int curr = 1;

    private IStepHandler getHandler(int step) {
        switch (step) {
            case 1:
                return RaldenorSDK.ins().permission;
            case 2:
                return RaldenorSDK.ins().third;
            case 9:
                return RaldenorSDK.ins().gameController;
            default:
                return null;
        }
    }

    /**
     * 1 goes to 2, 2 goes to 7, and anything else goes to 9; for example, the step after 7 is 9.
     */
    private int nextStep(int step) {
        return step == 1 ? 2 : step == 2 ? 7 : 9;
    }

    public void doStep() {
        MyLogger.i("doStep: " + curr);
        IStepHandler handler = getHandler(curr);
        if (handler == null) {
            // 登录步骤
            RaldenorSDK.ins().third.proxy.preSDKLogin();
            return;
        }
        // State 1 does nothing here; the handler must call doStep again when it finishes, as
        // PermissionController does.
        if (handler.getState() == 0) {
            handler.doing();
        } else if (handler.getState() == 2) {
            // A finished step advances and recurses, so several steps that are already done are
            // passed in one call.
            curr = nextStep(curr);
            doStep();
        }
    }

    /**
     * Only moves curr and resets the game controller to not started; it does not call doStep.
     */
    public void backToStep(int step) {
        curr = step;
        RaldenorSDK.ins().gameController.setState(0);
    }
}
