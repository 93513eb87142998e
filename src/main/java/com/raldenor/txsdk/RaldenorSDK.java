/*
 * Lazily created singleton that owns one of each controller plus the current Activity, and is the
 * hub the controllers reach through ins(). preInitActivity must run first: it stores the Activity
 * used by getActivity, showTipsLong and reqExit, and loads InitConfig, which postWatch reads.
 * initActivity then wires up the base views and the fragment frame and registers the web game
 * controller for activity lifecycle callbacks. Exit and logout are handed to the third-party
 * controller and its proxy.
 */
package com.raldenor.txsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.raldenor.txsdk.controller.BaseController;
import com.raldenor.txsdk.controller.PermissionController;
import com.raldenor.txsdk.controller.StepController;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 壳SDK入口
 */
public class RaldenorSDK {
    /**
     * Guarded by the synchronized ins method, so only one instance is created.
     */
    private static RaldenorSDK ins;

    public BaseController base;
    public StepController step;
    public ThirdSDKController third;
    public WebGameController gameController;
    public PermissionController permission;

    /**
     * When true, reqExit asks the third-party SDK to exit instead of finishing the Activity.
     */
    public boolean useThirdExit = false;
    public boolean isWebViewInit = false;
    public boolean isDebug = false;

    private Activity activity;

    private RaldenorSDK() {
        base = new BaseController();
        step = new StepController();
        third = new ThirdSDKController();
        gameController = new WebGameController();
        permission = new PermissionController();
    }

    public static synchronized RaldenorSDK ins() {
        if (ins == null) {
            ins = new RaldenorSDK();
        }
        return ins;
    }

    public void preInitActivity(Activity activity) {
        this.activity = activity;
        InitConfig.load(activity);
    }

    /**
     * Registering on the Application makes gameController receive callbacks for every Activity in
     * the app, not just this one.
     */
    public void initActivity(Activity activity, View[] views, FrameLayout frame) {
        base.init(activity, views);
        FragmentManager.getIns().frame = frame;
        activity.getApplication().registerActivityLifecycleCallbacks(gameController);
        // 使用系统WebView, 无需等待内核初始化
        isWebViewInit = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void hideWaitDialog() {
        base.hideWaitDialog();
    }

    /**
     * The listener always receives null, on the main thread, after about ms milliseconds.
     */
    public void delayCall(final RaldeNorCallBackListener listener, int ms) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onCallback(null);
            }
        }, ms);
    }

    /**
     * Posts to the UI thread so it can be called from worker threads; preInitActivity must have
     * stored the Activity first.
     */
    public void showTipsLong(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 向官方登记事件
     */
    public void postWatch(final String type, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(InitConfig.getSetting("WATCH_URL")).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String body = "type=" + URLEncoder.encode(type, "UTF-8") + "&msg=" + URLEncoder.encode(msg, "UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                        MyLogger.i("postWatch " + type + ": " + br.readLine());
                    }
                } catch (Exception e) {
                    MyLogger.e("postWatch " + type + " 失败: " + e.getMessage());
                }
            }
        }).start();
    }

    public void reqExit() {
        if (useThirdExit) {
            third.thirdMethodCall("exitApp", "");
        } else {
            activity.finish();
        }
    }

    /**
     * Passes an empty data string; third.proxy must already be set.
     */
    public void loginOut() {
        third.proxy.loginOut("");
    }

    /**
     * Only logs the code; no message is sent.
     */
    public void sendEmptyMessage2SDK(int what) {
        MyLogger.i("sendEmptyMessage2SDK: " + what);
    }
}
