/*
 * Connects the SDK's third-party controller to dalverexSDK. A login first initializes dalverexSDK,
 * then starts its login 2 seconds later and polls once a second. The login listener only writes
 * loginUser and loginState; the poll in checkLoginState reads them and reports to the controller.
 * The cached loginUser supplies the account and sign for getEnterLink and the account for
 * reportData. Payment and role reports arrive as JSON strings through methodInvoke, whose names
 * match the JS events registered in initSDK. isNowLogin keeps two logins from overlapping.
 */
package com.raldenor.sjcq;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalverex.Jp.Listeners.OnInitListener;
import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnpayListener;
import com.dalverex.Jp.Listeners.RewardVideoCallback;
import com.dalverex.Jp.dalverexSDK;
import com.raldenor.txsdk.InitConfig;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.IThirdProxy;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.RaldeNorCallBackListener;

import org.json.JSONObject;

/**
 * Bridges the third-party controller to dalverexSDK: login with result polling, payment, role
 * reporting, and dispatch of named calls through methodInvoke.
 */
public class MuziProxy implements IThirdProxy {

    /**
     * Holds "account" and "sign" strings. It is null until a successful login, and null again
     * after onLoginFailed or loginOut.
     */
    private Bundle loginUser;
    private Boolean isInit = false;
    private int fcmAge = -1;

    // 0: 未登录, 1: 登录成功, -1: 登录失败
    private int loginState = 0;
    /**
     * Read once at construction, so RaldenorSDK.ins().third must already exist when a MuziProxy is
     * created. MainActivity creates it after initActivity.
     */
    private final ThirdSDKController controller = RaldenorSDK.ins().third;

    /**
     * The poll runs every 1000 ms, so 1200 checks allow about 20 minutes for a login result. Each
     * new login resets the count.
     */
    private int loginTimeout = 1200; // 等待登录结果的最大查询次数
    /**
     * True from the start of a login until a result, a timeout or an init failure. While it is
     * true, extra callSDKLogin calls return at once.
     */
    private Boolean isNowLogin = false;

    public MuziProxy() {
    }

    @Override
    public void initSDK(RaldeNorCallBackListener<Void> callBackListener) {
        // When the branch runs, the lifecycle callbacks are registered and the caller is called
        // back with null.
        if (!isInit) {
            MyLogger.i("初始化第三方SDK...");
            // The cast throws ClassCastException if the SDK's current activity is not a
            // MainActivity.
            MainActivity main = (MainActivity) RaldenorSDK.ins().getActivity();
            registActivityCallBack(main);
            callBackListener.onCallback(null);
        }

        // 告诉SDK该平台使用第三方的退出逻辑
        RaldenorSDK.ins().useThirdExit = true;

        // 注册支付事件和上报事件
        WebGameController gameController = RaldenorSDK.ins().gameController;
        // Maps JS event ids to method names: 10001 to "startPay" and 10000 to "reportData".
        gameController.registJSEvent(10001, "startPay");
        gameController.registJSEvent(10000, "reportData");

    }

    private void registActivityCallBack(Activity main) {
        // Application-level callbacks fire for every activity in the process, which is why each
        // one compares the activity with main by identity.
        main.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity == main) {
                    MyLogger.i("main activity started");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == main) {

                    MyLogger.i("main activity resumed");
                    // Clears any SDK wait dialog each time the main activity comes back to the
                    // foreground.
                    RaldenorSDK.ins().hideWaitDialog();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == main) {
                    MyLogger.i("MainActivity Paused ------");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == main) {
                    MyLogger.i("MainActivity Stopped XXXXX");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                if (activity == main) {
                    MyLogger.i("MainActivity onActivitySaveInstanceState -------");
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == main) {
                    // dalverexSDK is torn down only when the main activity itself is destroyed.
                    dalverexSDK.getInstance().onDestroy();
                }
            }
        });
    }

    @Override
    public void preSDKLogin() {
        callSDKLogin("");
    }

    @Override
    public String getPayFlag() {
        return "muzi";
    }

    public void callSDKLogin(String data) {

        // After one successful login the cached user is replayed, and the SDK is not asked again.
        // onLoginFailed and loginOut clear it.
        if (loginUser != null) {
            MyLogger.i("游戏已经登录帐号..." + loginUser.getString("account"));
            controller.thirdSDKLoginResult(loginUser);
            return;
        }

        // A login is already pending, and its poll will report the result, so this call adds
        // nothing.
        if (isNowLogin) return;

        isNowLogin = true;
        // 新一轮登录, 重置状态和查询次数
        loginState = 0;
        // Without this reset, a later login would inherit a count already spent by an earlier
        // timeout.
        loginTimeout = 1200;
        Activity activity = RaldenorSDK.ins().getActivity();

        MyLogger.i("调用登录sdk");
        dalverexSDK.sdkInitialize(activity, new OnInitListener() {
            @Override
            public void Success() {
                // new Handler() uses the Looper of the thread that runs Success(), and Login
                // starts 2000 ms after initialization succeeds.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dalverexSDK.getInstance().Login(activity,
                                new OnLoginListener() {
                                    @Override
                                    public void onLoginSuccessful(String userid, String sign) {

                                        // Only fields are set here; the pending checkLoginState
                                        // tick reads loginState == 1 and reports loginUser to the
                                        // controller.
                                        loginUser = new Bundle();
                                        loginUser.putString("account", userid);
                                        loginUser.putString("sign", sign);
                                        loginState = 1;
                                        isNowLogin = false;
                                    }

                                    @Override
                                    public void onLoginFailed(String msg) {
                                        // Sets loginState to -1, which makes the next poll tick
                                        // show the failure tip and report a null result.
                                        loginUser = null;
                                        loginState = -1;
                                        isNowLogin = false;
                                    }
                                });

                        MyLogger.i("SDK登录中...");

                        // Polling starts as soon as Login is called, not from the listener, so
                        // ticks run while the dalverexSDK login UI is still open.
                        checkLoginState();
                    }
                }, 2000);

            }

            @Override
            public void Faile() {
                MyLogger.i("SDK登录失败...");
                // An init failure reports a null result right away; no polling is started.
                controller.thirdSDKLoginResult(null);
                isNowLogin = false;
            }
        });
    }

    private void checkLoginState() {

        // Each call schedules one check 1000 ms later, and each check that finds no result
        // schedules the next, so at most one tick is pending at a time.
        RaldenorSDK.ins().delayCall(new RaldeNorCallBackListener() {
            @Override
            public void onCallback(Object data) {

                MyLogger.i("等待登录结果......" + loginTimeout);

                // On success, open fragments are cleared before the controller gets the user
                // bundle, and the wait dialog is hidden.
                if (loginState == 1) { //登录成功
                    FragmentManager.getIns().clearFragment();
                    controller.thirdSDKLoginResult(loginUser);
                    RaldenorSDK.ins().base.hideWaitDialog();
                    isNowLogin = false;
                } else if (loginState == -1) {
                    MyLogger.i("登录失败......");
                    Activity activity = RaldenorSDK.ins().getActivity();
                    // The failure message comes from the app's string resources, so it follows the
                    // device locale.
                    String loginFailed = activity.getString(R.string.apk_login_failed);
                    RaldenorSDK.ins().showTipsLong(loginFailed);
                    controller.thirdSDKLoginResult(null);
                    RaldenorSDK.ins().base.hideWaitDialog();
                    isNowLogin = false;
                } else { // 没有结果再次执行
                    // Example: starting at 1200, the 1200th check with no result brings the count
                    // to 0 and reports a timeout. A success that arrives later still sets
                    // loginUser, so the next callSDKLogin replays it without asking the SDK.
                    loginTimeout -= 1;
                    if (loginTimeout <= 0) {
                        MyLogger.i("登录超时......");
                        controller.thirdSDKLoginResult(null);
                        RaldenorSDK.ins().base.hideWaitDialog();
                        isNowLogin = false;
                        return;
                    }

                    // Not true recursion: the next check runs from a later delayed callback, so
                    // the stack does not grow.
                    checkLoginState(); // 继续递归检查结果
                }
            }
        }, 1000); // 间隔1.0秒钟查询一次
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityRestart() {
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
    }

    @Override
    public void onActivityBackPress() {
        MyLogger.i("onbackpress");
    }

    public void exit() {
        // Finishes the SDK's current activity; this is what "exitApp" in methodInvoke leads to.
        RaldenorSDK.ins().getActivity().finish();
    }

    @Override
    public void loginOut(String data) {
        // Cleared before calling Logout, so the next callSDKLogin starts a fresh login whatever
        // code Logout returns.
        loginUser = null;
        dalverexSDK.getInstance().Logout(true, new OnLogOutListener() {
            @Override
            public void click(String code, String msg) {
                MyLogger.d("Logout_listener: " + msg);
                MyLogger.d("Logout_listener: " + code);
                // Only code "101" is logged as a successful logout; every other code is just
                // logged above.
                if (code.equals("101")) {
                    MyLogger.i("退出登录成功");
                }
            }
        });
    }

    @Override
    public String getEnterLink() {

        // With no cached login there is no account or sign to build the link from, so the caller
        // gets an empty string.
        if (loginUser == null) {
            MyLogger.e("还没有登录成功,不能生成链接 ........");
            return "";
        }

        String account = loginUser.getString("account");
        String sign = loginUser.getString("sign");

        MyLogger.i(RaldenorConfig.isDebugSvrLink ? "测试服链接" : "正式服链接");
        String testDoor = InitConfig.getSetting("GAME_DOOR_URL_TEST");
        String rDoor = InitConfig.getSetting("GAME_DOOR_URL");
        // RaldenorConfig.isDebugSvrLink picks between the test and the live entry URLs from
        // InitConfig.
        String url = RaldenorConfig.isDebugSvrLink ? testDoor : rDoor;

        // Example: account "u1" and sign "s9" turn the base URL into
        // base?sdkUid=u1&sign=s9&vs=taptap2.
        String para = String.format("sdkUid=%s&sign=%s", account, sign);
        url = url + "?" + para + "&vs=taptap2";

        return url;
    }

    @Override
    public void startPay(String data) {

        Activity activity = RaldenorSDK.ins().getActivity();
        String sku = "";
        String role = "";
        String order = "";
        // Keys missing from the JSON leave these values as they are: empty strings, and "0" for
        // the amount.
        String coin = "0";

        try {
            // Text that is not a valid JSON object throws here, so the player sees the pay error
            // tip and no payment starts.
            JSONObject payParams = new JSONObject(data);
            if (payParams.has("sku")) {
                sku = payParams.getString("sku");
            }
            if (payParams.has("order")) {
                order = payParams.getString("order");
            }
            if (payParams.has("roleId")) {
                role = payParams.getString("roleId");
            }
            if (payParams.has("amount")) {
                coin = payParams.getString("amount");
            }
        } catch (Exception e) {
            String err = activity.getString(R.string.apk_pay_err_0);
            RaldenorSDK.ins().showTipsLong(err);
            return;
        }

        // Example: order "o1", role "r1", sku "gem6" and amount "6" give "o1|r1|gem6|6|tap2". The
        // same string is posted for watching and passed to Payment.
        String msg = order + "|" + role + "|" + sku + "|" + coin + "|" + "tap2";
        // 登记支付信息到官方
        RaldenorSDK.ins().postWatch("c-sdk-pay", msg);
        dalverexSDK.getInstance().Payment(activity, sku, order, msg,
                new OnpayListener() {
                    @Override
                    public void success(String msg) {
                        // Both results are only logged; nothing is reported back to the game from
                        // here.
                        MyLogger.d("SDK支付成功: " + msg);
                    }

                    @Override
                    public void failed(String msg) {
                        MyLogger.d("SDK支付失败: " + msg);
                    }
                });
    }

    public void showRewardAd() {

        Activity activity = RaldenorSDK.ins().getActivity();

        // Every reward-video callback only logs; none of them changes any state.
        dalverexSDK.getInstance().RewardAd(activity, new RewardVideoCallback() {
            @Override
            public void RewardArrived() {
                MyLogger.d("RewardArrived: ");
            }

            @Override
            public void adClose() {
                MyLogger.d("adClose: ");
            }

            @Override
            public void VideoError() {
                MyLogger.d("VideoError: ");
            }

            @Override
            public void SkippedVideo() {
                MyLogger.d("SkippedVideo: ");
            }
        });

    }

    public void reportData(String data) {

        MyLogger.i("接收到戏游数据：" + data);

        String svrId = "";
        String roleId = "";
        String level = "";
        String vip = "";
        String roleName = "";
        String svrName = "";

        try {
            JSONObject roleInfo = new JSONObject(data);
            if (roleInfo.has("level")) {
                // Level, roleId, serverId and vip are read with getInt, so a value that can't be
                // read as an int makes the whole report fail with the format tip.
                level = "" + roleInfo.getInt("level");
            }
            if (roleInfo.has("roleId")) {
                roleId = "" + roleInfo.getInt("roleId");
            }
            if (roleInfo.has("roleName")) {
                roleName = roleInfo.getString("roleName");
            }
            if (roleInfo.has("serverId")) {
                svrId = "" + roleInfo.getInt("serverId");
            }
            if (roleInfo.has("serviceName")) {
                svrName = roleInfo.getString("serviceName");
            }
            if (roleInfo.has("vip")) {
                // The VIP level gets a "vip" prefix, so {"vip":3} becomes "vip3".
                vip = "vip" + roleInfo.getInt("vip");
            }
        } catch (Exception err) {
            RaldenorSDK.ins().showTipsLong("游戏数据格式错了");
            return;
        }

        /*
        svrId   区服
        roleId  角色ID
        level   角色等级
        vip     VIP等级
        roleName  角色名
        svrName   区服名
         */

        MyLogger.i("svrId：" + svrId);
        MyLogger.i("roleId：" + roleId);
        MyLogger.i("level：" + level);
        MyLogger.i("vip：" + vip);
        MyLogger.i("roleName：" + roleName);
        MyLogger.i("svrName：" + svrName);

        // Reads loginUser, so reportData depends on a completed login. The account is only logged
        // and is not part of the SelectRole call.
        String account = loginUser.getString("account");

        MyLogger.i("account：" + account);

        // Passes the role fields as strings, with fields missing from the JSON left empty and the
        // last argument always empty.
        dalverexSDK.getInstance().SelectRole(roleId, roleName, svrId, svrName, level, vip, "");
    }

    public void consumeItemAndReport(String consumeId) {
    }

    @Override
    public void methodInvoke(String method, String json) {

        // Names are matched exactly. "consumeItem" and "consumeItemNew" share one handler, and any
        // other name is ignored.
        if (method.equals("reportData")) {
            reportData(json);
        } else if (method.equals("callSDKLogin")) {
            callSDKLogin(json);
        } else if (method.equals("consumeItem") ||
                method.equals("consumeItemNew")) {
            consumeItemAndReport(json);
        } else if (method.equals("exitApp")) {
            exit();
        } else if (method.equals("startPay")) {
            startPay(json);
        }
    }
}
