/*
 * Login result callback; LoginDialog calls it on the main thread with the user id and sign, or
 * with a failure message.
 */
package com.dalverex.Jp.Listeners;

/**
 * 登录回调
 */
public interface OnLoginListener {
    void onLoginSuccessful(String userid, String sign);

    void onLoginFailed(String msg);
}
