/*
 * Shows the user-center dialog with the remembered TapTap name from LoginMemory, which is empty if
 * none was saved, and a logout button. Logout signs out of TapTap, drops the auto-login flag,
 * hides the floating view and, when enabled, notifies the game's logout listener.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dalverex.Jp.dalverexSDK;
import com.dalverex.Jp.utils.LogUtil;
import com.taptap.sdk.TapLoginHelper;

/**
 * 用户中心: 显示账号, 可退出登录
 */
public class Float_Dialog {

    public Float_Dialog(Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);

        new AlertDialog.Builder(activity)
                .setTitle("用户中心")
                .setMessage("账号：" + preferences.getString("TapTapName", ""))
                .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.k("Float_Dialog logout");
                        TapLoginHelper.logout();
                        // Removing Auto_login makes LoginDialog's check for "2" fail, so the next
                        // login shows the choice dialog instead of auto-login; commit writes
                        // synchronously.
                        preferences.edit().remove("Auto_login").commit();
                        dalverexSDK.getInstance().hideFloatingView();
                        // The listener is called only when the flag is set and a listener is
                        // registered, and always with code "101".
                        if (dalverexSDK.mCheckfuction && dalverexSDK.mOnLogOutListener != null) {
                            dalverexSDK.mOnLogOutListener.click("101", "退出登录成功");
                        }
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }
}
