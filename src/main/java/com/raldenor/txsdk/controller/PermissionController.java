/*
 * Step 1 of the launch sequence: collects every permission the manifest requests that is not yet
 * granted and asks for all of them in one request. When nothing is missing it marks itself done
 * and advances StepController at once. Otherwise it waits in state 1 until a result with its
 * request code arrives, then marks itself done and advances without looking at what the user
 * granted.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查: 申请清单中还没有授予的权限
 */
public class PermissionController implements IStepHandler {
    /**
     * Lets onRequestPermissionsResult ignore results that belong to other requests.
     */
    private static final int REQUEST_CODE = 1001;
    private int _state = 0;

    public int getState() {
        return _state;
    }

    public void setState(int value) {
        _state = value;
    }

    public void doing() {
        Activity activity = RaldenorSDK.ins().getActivity();
        List<String> missing = new ArrayList<String>();
        try {
            String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, missing stays empty and the step completes as if
            // everything had been granted.
            MyLogger.e("读取权限失败");
        }
        if (missing.isEmpty()) {
            setState(2);
            RaldenorSDK.ins().step.doStep();
            return;
        }
        setState(1);
        // The result arrives asynchronously; progress resumes only when onRequestPermissionsResult
        // is called with REQUEST_CODE.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with another code leaves the state at 1.
        if (requestCode != REQUEST_CODE) return;
        setState(2);
        RaldenorSDK.ins().step.doStep();
    }
}
