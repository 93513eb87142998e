/*
 * Drives login in two stages: TapTap authorization, then a form POST to the SDK server through
 * dalverexUtil.post. The first constructor tries auto-login when an earlier server login stored
 * Auto_login "2" and TapTap still holds a token; otherwise it shows the choice dialog. The second
 * constructor always shows the choice dialog. serverLogin runs on a worker thread, and every
 * outcome goes back to the main thread through the shared Handler before it reaches
 * OnLoginListener.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.dalverexUtil;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录: 记住的 TapTap 账号走自动登录, 否则显示登录选择; TapTap 授权后再到 SDK 服务器登录
 */
public class LoginDialog {
    private Activity mActivity;
    private OnLoginListener mOnLoginListener;
    /**
     * Stays null when the role-switch constructor is used, so in that case no floating view is
     * shown after login.
     */
    private FloatViewService floatViewService;
    private FloatView floatView;
    /**
     * Sent as the roleid form field; it stays empty unless the role-switch constructor sets it.
     */
    private String roleid = "";
    private SharedPreferences preferences;
    /**
     * Bound to the main looper so the listener callbacks posted from the login thread run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoginDialog(Activity activity, OnLoginListener onLoginListener, OnFloatLintener onFloatLintener,
                       FloatViewService floatViewService, FloatView floatView) {
        this.mActivity = activity;
        this.mOnLoginListener = onLoginListener;
        this.floatViewService = floatViewService;
        this.floatView = floatView;
        preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);

        // Both conditions are needed: the flag is only written by a successful serverLogin, and
        // the token must still exist to be reused.
        if ("2".equals(preferences.getString("Auto_login", "")) && TapLoginHelper.getCurrentAccessToken() != null) {
            new Auto_login_Dialog(activity, new Auto_login_Dialog.Auto_login_Dialog_listener() {
                @Override
                public void auto_return(int type) {
                    // Type 0 reuses the current TapTap token directly; any other value falls back
                    // to the manual choice dialog.
                    if (type == 0) {
                        serverLogin(TapLoginHelper.getCurrentAccessToken());
                    } else {
                        showLoginChoice();
                    }
                }
            });
        } else {
            showLoginChoice();
        }
    }

    /**
     * 切换账号, 带角色 id 登录
     */
    public LoginDialog(Activity activity, String roleid, OnLoginListener onLoginListener) {
        this.mActivity = activity;
        this.mOnLoginListener = onLoginListener;
        this.roleid = roleid;
        preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        // Skips the auto-login check, so the user always picks a login method again.
        showLoginChoice();
    }

    private void showLoginChoice() {
        // Not cancelable, so the dialog can only be left by starting a TapTap login.
        new AlertDialog.Builder(mActivity)
                .setTitle("登录")
                .setCancelable(false)
                .setPositiveButton("TapTap登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tapLogin();
                    }
                })
                .show();
    }

    private void tapLogin() {
        // The callback is registered before the login starts so that the result is never missed;
        // cancel and error both go to onLoginFailed without a server call.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                LogUtil.k("TapTap login success");
                serverLogin(token);
            }

            @Override
            public void onLoginCancel() {
                mOnLoginListener.onLoginFailed("取消登录");
            }

            @Override
            public void onLoginError(String message) {
                mOnLoginListener.onLoginFailed(message);
            }
        });
        TapLoginHelper.startTapLogin(mActivity, "public_profile");
    }

    /**
     * The worker thread is needed because post blocks on the network.
     */
    private void serverLogin(final AccessToken token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> form = new HashMap<>();
                    form.put("token", token.access_token);
                    form.put("mac_key", token.mac_key);
                    form.put("roleid", roleid);
                    form.put("device", dalverexUtil.getInstance().OAID);
                    JSONObject json = dalverexUtil.getInstance().post("login", form);
                    LogUtil.k("login: " + json);
                    // A missing code defaults to -1, so only an explicit code 0 counts as success;
                    // the server's msg, or a default text, is passed on.
                    if (json.optInt("code", -1) != 0) {
                        loginFailed(json.optString("msg", "登录失败"));
                        return;
                    }
                    // getString throws when userid or sign is missing; that exception, like any
                    // network or JSON error, is caught below and reported through loginFailed.
                    String userid = json.getString("userid");
                    // Storing Auto_login "2" enables auto-login next time, and userid is what pay
                    // and role reports read later; commit finishes before success is reported.
                    preferences.edit()
                            .putString("Auto_login", "2")
                            .putString("TapTapName", TapLoginHelper.getCurrentProfile().getName())
                            .putString("userid", userid)
                            .commit();
                    loginSuccessful(userid, json.getString("sign"));
                } catch (Exception e) {
                    loginFailed("登录失败: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread: the game listener is told first, then the floating view is shown if
     * a service and a view were given.
     */
    private void loginSuccessful(final String userid, final String sign) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mOnLoginListener.onLoginSuccessful(userid, sign);
                if (floatViewService != null && floatView != null) {
                    floatViewService.showFloat(floatView);
                }
            }
        });
    }

    private void loginFailed(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mOnLoginListener.onLoginFailed(msg);
            }
        });
    }
}
