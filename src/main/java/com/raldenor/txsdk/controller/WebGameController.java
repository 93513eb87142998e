/*
 * Runs the in-game phase. It waits until the SDK reports the web engine ready, then builds one
 * RaldenorWebView, exposes a TxJSInterface to page scripts as "txApp" and loads the enter link
 * taken from the SDK's third-party object. Page scripts call native code through handlerJSEvent,
 * which first runs the built-in action for the numeric type and then forwards the same params to
 * any third-party method registered for that type. Native code calls the page back with
 * "JavaScript:" URLs sent through executeJavaScript. The lifecycle callbacks pause, resume, clear
 * and release the web view, but only for the SDK's main activity.
 */
package com.raldenor.txsdk.controller;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.utils.FileUtils;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;
import com.raldenor.txsdk.webView.RaldenorWebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏加载控制器
 */
public class WebGameController implements IStepHandler, Application.ActivityLifecycleCallbacks {
    /**
     * Step state: doing sets it to 1, stepOver to 2 and loginout back to 0, while setState lets
     * callers write any value.
     */
    private int _state = 0;
    /**
     * Counts engine-readiness retries so the waiting text can alternate, and is reset to 0 once
     * the engine is ready.
     */
    private int waitTime = 0;
    private boolean isEnableLocalCacheChecked = false;
    private RaldenorWebView mWebView;
    private Boolean isFirstLogin = true;
    /**
     * Last URL passed to showWebView, returned by getWebUrl; it stays empty until the first call.
     */
    private String webUrl = "";
    public String mediaUrl;

    public int getState() {
        return _state;
    }

    public void setState(int value) {
        _state = value;
    }

    /**
     * Marks the step as running before setup, because setup may keep retrying for a while before
     * the game is entered.
     */
    public void doing() {
        setState(1);
        addWebViewToStage();
    }

    /**
     * Marks the step finished and notifies the SDK with message 1.
     */
    private void stepOver() {
        setState(2);
        MyLogger.i("-----------------完成游戏登录----------------");
        MyLogger.i("                               ");
        RaldenorSDK.ins().sendEmptyMessage2SDK(1);
    }

    /**
     * Polls every 1500 ms through delayCall until isWebViewInit is true, and each waiting pass
     * returns early, so only the final pass builds the view and enters the game.
     */
    private void addWebViewToStage() {
        BaseController base = RaldenorSDK.ins().base;

        if (!RaldenorSDK.ins().isWebViewInit) {
            // Retries 1 and 2 show the short text and retry 3 shows the long one, so every third
            // retry shows the longer dots.
            if (++waitTime % 3 == 0) {
                base.setTxUpdateText("Waiting engine init......");
            } else {
                base.setTxUpdateText("Waiting engine init...");
            }
            RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
                @Override
                public void onCallback(Object obj) {
                    addWebViewToStage();
                }
            }, 1500);
            return;
        }
        waitTime = 0;
        base.setTxUpdateText("正在初始化游戏");

        RaldenorSDK.ins().isWebViewInit = true;
        // The view is created once and reused, so later calls only reload the page; index 0 puts
        // it beneath the layout's other children, which keeps overlays added earlier drawn on top.
        if (mWebView == null) {
            mWebView = new RaldenorWebView(RaldenorSDK.ins().getActivity(), null);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            RaldenorSDK.ins().base.relativeLayout.addView(mWebView,0, params);
            // Debugging of page content follows the SDK's isDebug flag.
            RaldenorWebView.setWebContentsDebuggingEnabled(RaldenorSDK.ins().isDebug);

            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);

            // Page scripts reach the TxJSInterface under the global name txApp.
            mWebView.addJavascriptInterface(new TxJSInterface(), "txApp");

            MyLogger.i("addXWalkView2Stage finished");
        }

        enterGame();
    }

    /**
     * Does nothing when there is no web view. Otherwise it deletes the app cache directory and two
     * WebView database files, then clears the view's cache, including disk files, and its form
     * data. Any exception is logged, and the steps after it are skipped.
     */
    public void clearCacheHandler() {
        if (mWebView == null) {
            return;
        }

        Context context = RaldenorSDK.ins().base.context;
        MyLogger.w("cache path:" + context.getCacheDir().getPath());
        try {
            FileUtils.deleteFile(context.getCacheDir());
            context.deleteDatabase("WebView.db");
            context.deleteDatabase("WebviewCache.db");

            mWebView.clearCache(true);
            mWebView.clearFormData();
        } catch (Exception ex) {
            MyLogger.e("清除缓存错误" + ex.getMessage());
        }
    }

    public void enterGame() {
        String enterLink = RaldenorSDK.ins().third.getEnterLink();
        showWebView(enterLink);
    }

    /**
     * The URL is recorded even when no web view exists yet. resumeTimers undoes the pauseTimers
     * calls made by backToLogin and onActivityPaused.
     */
    public void showWebView(String url) {
        webUrl = url;
        // 显示webview
        RaldenorSDK.ins().base.hideBgImage(); // 隐藏loading背景图

        if (mWebView != null){
            MyLogger.i("showWebView:" + url);
            mWebView.loadUrl(url);
            mWebView.resumeTimers();
        }

        if (isFirstLogin) {
            isFirstLogin = false;
        }
    }

    public RaldenorWebView getWebView(){
        return mWebView;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * Dispatches the built-in action for a JS event type, and types not listed do nothing here.
     * For type 1 params must be non-null, since "login" selects the login tip and any other text
     * selects the payment wait. Type 7 asks for a new pre-login only when params is exactly
     * "true", while type 9 never does.
     */
    private void apkMethodCall(int type, String params) {
        BaseController base = RaldenorSDK.ins().base;

        switch (type) {
            case 1:{
                int tipsStringId = params.equals("login") ? R.string.apk_login_tips_2 : R.string.apk_pay_wait;
                base.showWaitDialog(tipsStringId);
                break;
            }
            case 2:{
                base.hideWaitDialog();
                break;
            }
            case 3:{
                RaldenorSDK.ins().showTipsLong(params);
                break;
            }
            case 4:{
                RaldenorSDK.ins().reqExit();
                break;
            }
            case 5:{
                txLinkToBrowserURL(params);
                break;
            }
            case 6:{
                txSaveFile(params);
                break;
            }
            case 7:{
                backToLogin("true".equals(params));
                break;
            }
            case 8:{
                loginout();
                break;
            }
            case 9:{
                backToLogin(false);
                break;
            }
            case 10:{
                startPay(params);
                break;
            }
            case 1000:{
                initGameAccount(params);
                break;
            }
        }
    }

    // 游戏登陆成功后，初始化
    private void initGameAccount(String params) {
        // Expects JSON such as {"account":"a","agent":1,"cdn":"x","channel_id":5}, which stores
        // channel 5 under the key "channel". All four fields are parsed before anything is
        // written, so a missing or mistyped key logs an error and leaves both the account bundle
        // and the CDN URL unchanged.
        MyLogger.i("玩家登录了游戏------");
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject(params);
            String account = jsonObject.getString("account");
            int agent = jsonObject.getInt("agent");
            String cdn = jsonObject.getString("cdn");
            int channelId = jsonObject.getInt("channel_id");

            Bundle accountData = TxGameData.getIns().account;
            accountData.putString("account", account);
            accountData.putInt("agent", agent);
            accountData.putString("cdn", cdn);
            accountData.putInt("channel", channelId);

            // 游戏端配置CDN地址
            RaldenorConfig.cdnUrl = cdn;
        } catch (JSONException e){
            MyLogger.e("帐号数据解析失败");
        }
    }

    /**
     * The wait dialog shown here stays up until a type 2 JS event calls hideWaitDialog.
     */
    public void startPay(String params) {
        MyLogger.i("调用第三方支付");
        RaldenorSDK.ins().third.thirdStartPay(params);
        RaldenorSDK.ins().base.showWaitDialog(R.string.apk_pay_wait);
    }

    /**
     * Resets the state and logs out of the SDK, then posts backToLogin(true) to the UI thread
     * because it touches views.
     */
    public void loginout() {
        setState(0);
        RaldenorSDK.ins().loginOut();
        Activity main = RaldenorSDK.ins().getActivity();
        main.runOnUiThread(new Runnable() {
            public void run() {
                backToLogin(true);
            }
        });
    }

    /**
     * Returns at once if no web view exists. Otherwise it pauses page timers, shows the loading
     * background and sends the step flow back to step 7. A true flag also restarts the third-party
     * pre-login. The flag must not be null, because it is unboxed.
     */
    public void backToLogin(Boolean flag) {
        if (mWebView == null) {
            return;
        }

        mWebView.pauseTimers();

        // 显示loading背景图
        RaldenorSDK.ins().base.showBgImage();

        // 回到登录选择界面
        RaldenorSDK.ins().step.backToStep(7);
        if (flag) {
            RaldenorSDK.ins().third.proxy.preSDKLogin();
        }
    }

    /**
     * For code 0 the request becomes "JavaScript:TxGame.SDK_shareCallBack(0)", and it runs on the
     * UI thread.
     */
    public void playerShareCallBack(int code){
        String paramsStr = "(" + code + ")";
        final String request = "JavaScript:TxGame.SDK_shareCallBack" + paramsStr;
        MyLogger.e(request);
        Activity main = RaldenorSDK.ins().getActivity();
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeJavaScript(request);
            }
        });
    }

    // 返回的URL地址不进行转义，直接使用
    public void txLinkToBrowserURL(String url){
        // If no installed app handles the VIEW intent, the ActivityNotFoundException is logged and
        // nothing opens.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        Activity main = RaldenorSDK.ins().getActivity();
        try {
            main.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            MyLogger.e("没有可以打开链接的应用: " + url);
        }
    }

    /**
     * Expects JSON with "path" and "data" strings and passes data unchanged to
     * FileUtils.writeFileByString. A missing key logs an error and writes nothing.
     */
    public void txSaveFile(String params) {
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject(params);
            String path = jsonObject.getString("path");
            String data = jsonObject.getString("data");

            FileUtils.writeFileByString(path, data);
        } catch (JSONException e){
            MyLogger.e("写入BASE64文件报错");
        }
    }

    /**
     * Runs script by loading it as a URL, and drops it silently when no web view exists.
     */
    public void executeJavaScript(String script){
        if (mWebView != null) {
            mWebView.loadUrl(script);
        }
    }

    public void audioRecord(int flag){
    }

    public String getPayFlag() {
        return RaldenorSDK.ins().third.proxy.getPayFlag();
    }

    /**
     * With no web view the back key asks the SDK to exit. Otherwise the page's
     * TxGame.SDK_doWindowBack decides what back does.
     */
    public void onBackPressed() {
        if (getWebView() == null) {
            RaldenorSDK.ins().reqExit();
        } else {
            final String request = "JavaScript:TxGame.SDK_doWindowBack()";
            MyLogger.e(request);
            Activity main = RaldenorSDK.ins().getActivity();
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    executeJavaScript(request);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Events from any activity other than the SDK's main one are ignored.
        if (activity == RaldenorSDK.ins().base.main) {
            if (mWebView != null) {
                mWebView.resumeTimers();
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == RaldenorSDK.ins().base.main) {
            if (mWebView != null) {
                mWebView.pauseTimers();
                mWebView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // clearCacheHandler runs first because it needs mWebView still set. Nulling the field
        // afterwards lets addWebViewToStage build a new view later.
        if (activity == RaldenorSDK.ins().base.main) {
            // 清除缓存
            clearCacheHandler();
            if (mWebView != null) {
                mWebView.destroy();
                mWebView = null;
            }
        }
    }

    /**
     * Maps a JS event type to a third-party method name. Registering the same type again replaces
     * the earlier name.
     */
    public HashMap<Integer, String> methodMap = new HashMap<Integer, String>();
    /*
     * 给js調用apk的注册
     */
    public void registJSEvent(int type, String method){
      methodMap.put(type, method);
    }

    /*
     * 處理js調用apk的方法
     * 参数 type:调用类型，params:参数
     */
    public void handlerJSEvent(int type, String params) {
      // The built-in action always runs first, so a single type can trigger both a native action
      // and a forwarded third-party call. A null or empty registered name skips the forwarding.
      apkMethodCall(type,params);

        MyLogger.i("收到JS事件，类型：" + type);
      if(methodMap != null){
        String method = methodMap.get(type);//判断该事件是否被注册
        if(method != null && !method.isEmpty()){
          RaldenorSDK.ins().third.thirdMethodCall(method, params);
        }
      }
    }

    public void destroy() {
    }

}
