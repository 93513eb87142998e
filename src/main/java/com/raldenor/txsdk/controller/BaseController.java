/*
 * Holds the launch screen's views and one reusable progress dialog, so other code can toggle the
 * background group and show or hide a wait message.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 加载界面和等待框
 */
public class BaseController {
    public Activity main;
    public Context context;
    public RelativeLayout relativeLayout;
    private TextView txUpdate;
    private View imgBack;
    private View loginBtn;
    private View imgAge;
    private ProgressDialog waitDialog;

    /**
     * views: txUpdate, imgBack, updateProgress, loginBtn, videoView, myLayout, imgAge
     */
    public void init(Activity activity, View[] views) {
        // Reads indices 0, 1, 3, 5 and 6 of views, so the array needs at least 7 entries, with
        // views[0] a TextView and views[5] a RelativeLayout; indices 2 and 4 are ignored.
        main = activity;
        context = activity.getApplicationContext();
        txUpdate = (TextView) views[0];
        imgBack = views[1];
        loginBtn = views[3];
        relativeLayout = (RelativeLayout) views[5];
        imgAge = views[6];
    }

    public void setTxUpdateText(String text) {
        txUpdate.setText(text);
    }

    public void hideBgImage() {
        setBgVisibility(View.GONE);
    }

    public void showBgImage() {
        setBgVisibility(View.VISIBLE);
    }

    /**
     * imgBack, txUpdate, loginBtn and imgAge always change together.
     */
    private void setBgVisibility(int visibility) {
        imgBack.setVisibility(visibility);
        txUpdate.setVisibility(visibility);
        loginBtn.setVisibility(visibility);
        imgAge.setVisibility(visibility);
    }

    public void showWaitDialog(int stringId) {
        // Created once on first use and reused afterwards, so later calls only replace the
        // message; stringId must be a string resource id.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(main);
            waitDialog.setCancelable(false);
        }
        waitDialog.setMessage(main.getString(stringId));
        waitDialog.show();
    }

    public void hideWaitDialog() {
        // Before the first showWaitDialog this does nothing; dismissing keeps the instance for
        // reuse.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }
}
