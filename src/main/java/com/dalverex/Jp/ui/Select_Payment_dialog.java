/*
 * Shows the product and price with a list of pay methods; picking one starts pay, and cancelling
 * reports failure through the listener. pay builds a form with the stored userid and sends it to
 * the server action "pay" on a worker thread, then posts the result to OnpayListener on the main
 * thread.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.dalverex.Jp.Listeners.OnpayListener;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择支付方式, 选中后向 SDK 服务器下单
 */
public class Select_Payment_dialog {
    /**
     * These arrays run in parallel: the clicked list position indexes both, so index 0 sends
     * "wxpay" and index 1 sends "alipay"; their lengths and order must stay matched.
     */
    private static final String[] PAY_NAMES = {"微信支付", "支付宝"};
    private static final String[] PAY_WAYS = {"wxpay", "alipay"};

    private Activity mActivity;
    private OnpayListener mOnpayListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Select_Payment_dialog(Activity activity, final String product_name, final String cpExtendinfo,
                                 final String Goods_price, OnpayListener onpayListener) {
        this.mActivity = activity;
        this.mOnpayListener = onpayListener;

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("商品：" + product_name + "\n价格：" + Goods_price)
                .setCancelable(false)
                .setItems(PAY_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pay(product_name, cpExtendinfo, Goods_price, PAY_WAYS[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling is reported through failed, so callers see it like any other
                        // unsuccessful payment.
                        mOnpayListener.failed("取消支付");
                    }
                })
                .create();
        // 等调用方当前的主线程工作结束后再显示, 使其位于支付等待框之上
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * The form is built on the calling thread; only the network call and the JSON parsing run on
     * the worker.
     */
    private void pay(final String product_name, final String cpExtendinfo, final String price, final String payway) {
        final Map<String, String> form = new HashMap<>();
        // Uses the userid that LoginDialog saved after server login; before that, or after
        // dalverexUtil.clean, an empty string is sent.
        form.put("userid", mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).getString("userid", ""));
        form.put("product_name", product_name);
        form.put("cpExtendinfo", cpExtendinfo);
        form.put("price", price);
        form.put("payway", payway);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                boolean paid = false;
                try {
                    JSONObject json = dalverexUtil.getInstance().post("pay", form);
                    LogUtil.k("pay: " + json);
                    // Only a "paid" value that JSONObject reads as true counts as success; a
                    // missing field, any other value, or an exception leads to failed.
                    paid = json.optBoolean("paid", false);
                    msg = json.optString("msg", "");
                } catch (Exception e) {
                    // The exception message becomes the failure text and may be null.
                    msg = e.getMessage();
                }
                // These are copied into final variables so that the main-thread Runnable can
                // capture them.
                final boolean success = paid;
                final String result = msg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            mOnpayListener.success(result);
                        } else {
                            mOnpayListener.failed(result);
                        }
                    }
                });
            }
        }).start();
    }
}
