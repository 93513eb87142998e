/*
 * Shows a non-cancelable welcome dialog that tells the listener to continue automatically after a
 * short countdown, unless the user taps the switch-account button first. The constructor builds
 * and shows the dialog (InitUi), then starts a one-second Timer (InitData) whose ticks run on the
 * UI thread. When the count reaches zero the listener gets auto_return(0); the button path cancels
 * the same timer and reports auto_return(1). The greeting text and the TapTap logout decision both
 * come from the "LoginMemory" preferences.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.dalverexUtil;
import com.taptap.sdk.TapLoginHelper;

import java.util.Timer;
import java.util.TimerTask;

public class Auto_login_Dialog {
    private Activity mActivity;
    private AlertDialog mAlertDialog;
    private Auto_login_Dialog_listener mAuto_login_Dialog_listener;
    private Button btn_switch_account;
    /**
     * Static, so it is shared by every instance; each InitData call replaces it, and both the
     * countdown and the button cancel whichever timer was created last.
     */
    private static Timer timer;
    private TimerTask task;
    /**
     * Ticks remaining. The first tick runs immediately, so with 3 the listener is called about two
     * seconds after the dialog appears (3→2 at 0 s, 2→1 at 1 s, 1→0 at 2 s).
     */
    private int countdown = 3;
    private TextView tv_auto_login;
    private SharedPreferences preferences;

    public interface Auto_login_Dialog_listener {
        void auto_return(int type);
    }
    public Auto_login_Dialog(Activity mActivity, Auto_login_Dialog_listener listener) {
        this.mAuto_login_Dialog_listener = listener;
        // With no listener the constructor stops here: no dialog is built and no timer is started,
        // so nothing is ever reported.
        if (listener == null) {
            LogUtil.k("mAuto_login_Dialog_listener==null");
            return;
        }
        this.mActivity = mActivity;
        InitUi();
        InitData();
    }

    public void InitData() {

        timer = new Timer();

        task = new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on a background thread, so the counter and the dialog are
                // changed only on the UI thread, the same thread as the button's click handler.
                mActivity.runOnUiThread(new Runnable() {      // UI thread
                    @Override
                    public void run() {
                        countdown--;
                        if (countdown == 0) {
                            // Cancelling first stops further ticks, so auto_return(0) is reported
                            // once.
                            timer.cancel();
                            mAuto_login_Dialog_listener.auto_return(0);
                            mAlertDialog.dismiss();
                        }
                    }
                });
            }
        };

        timer.schedule(task, 0, 1000);
    }

    public void InitUi() {
        preferences = mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, MResource.getIdByName(mActivity, "style","AlertDialog_PopupWindow"));
        builder.setTitle(null);
        int displayMetrics_height;
        int displayMetrics_width;
        boolean landscape = dalverexUtil.getInstance().isLandscape(mActivity);
        if (landscape) {
            builder.setView(LayoutInflater.from(mActivity).inflate(
                    MResource.getIdByName(mActivity, "layout", "dialog_auto_login"), null));
            mAlertDialog = builder.create();
            mAlertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                displayMetrics_width = mActivity.getResources().getDisplayMetrics().widthPixels;
                displayMetrics_height = mActivity.getResources().getDisplayMetrics().heightPixels;
                // Integer math multiplies before dividing. For example, 1920x1080 gives 640x720.
                window.setLayout(displayMetrics_width * 1 / 3, displayMetrics_height * 2 / 3);
            }
        } else {
            builder.setView(LayoutInflater.from(mActivity).inflate(
                    MResource.getIdByName(mActivity, "layout", "dialog_auto_login_ver"), null));
            mAlertDialog = builder.create();
            mAlertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                if (!landscape) {
                    displayMetrics_width = mActivity.getResources().getDisplayMetrics().widthPixels;
                    displayMetrics_height = mActivity.getResources().getDisplayMetrics().heightPixels;
                    // For example, 1080x1920 gives 720x480.
                    window.setLayout(displayMetrics_width * 2 / 3, displayMetrics_height * 1 / 4);
                }
            }
        }
        mAlertDialog.setCancelable(false);
        // The views are looked up only after show(), once the dialog has installed its content
        // view.
        btn_switch_account = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "btn_switch_account"));
        tv_auto_login = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "tv_auto_login"));
        // Auto_login selects the stored name to greet. "1" and "3" read different phone-number
        // keys and pass them through changPhoneNumber, and "2" uses the stored TapTap name. Any
        // other value, including the empty default, leaves the layout's own text.
        String Auto_login = preferences.getString("Auto_login", "");
        if ("1".equals(Auto_login)) {
            String phone_num = preferences.getString("Phone_Num", "");
            tv_auto_login.setText("欢迎回来，" + dalverexUtil.changPhoneNumber(phone_num));
        } else if ("2".equals(Auto_login)) {
            String tapTapName = preferences.getString("TapTapName", "");
            tv_auto_login.setText("欢迎回来，" + tapTapName);
        } else if ("3".equals(Auto_login)) {
            String mPhone_num2 = preferences.getString("Phone_num2", "");
            tv_auto_login.setText("欢迎回来，" + dalverexUtil.changPhoneNumber(mPhone_num2));
        }
        btn_switch_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the timer before dismissing keeps the countdown from also reporting 0
                // after the user chose to switch.
                timer.cancel();
                mAlertDialog.dismiss();
                mAuto_login_Dialog_listener.auto_return(1);
                // FIRST_START defaults to true when absent, so the TapTap logout runs only when
                // false was stored, and the flag is then set back to true.
                boolean firstStart = preferences.getBoolean("FIRST_START", true);
                Log.d("game_sdk", "ssFirst: " + firstStart);
                if (!firstStart) {
                    TapLoginHelper.logout();
                    preferences.edit().putBoolean("FIRST_START", true).apply();
                }
            }
        });
    }
}
