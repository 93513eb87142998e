/*
 * Process-wide singleton that holds the device id, the TapTap client id and server keys, plus a
 * blocking post helper used by every server call here and in the login and pay dialogs. The
 * expected order is uInitialize, then initoaid, then InitSdk, because each later call reads fields
 * the earlier ones set. Network calls run on new threads: InitSdk reports back on the main thread,
 * while chooseRole only logs. Keys and the userid are kept in the LoginMemory preferences that the
 * dialogs share.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.dalverex.Jp.Listeners.OnInitListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 工具: 设备信息, 服务器初始化, 角色上报和服务器请求
 */
public class dalverexUtil {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile dalverexUtil instance = null;
    /**
     * Application context saved by uInitialize; chooseRole and clean read preferences through it
     * and throw NullPointerException if uInitialize never ran.
     */
    private static Context mContext;
    /**
     * Base URL read from the sdk_server_url string; post appends the action with no separator, so
     * action "init" targets serverUrl immediately followed by init.
     */
    private static String serverUrl = "";

    /**
     * Filled by initoaid with the Android ID and sent as the device field in the init and login
     * requests.
     */
    public String OAID = "";
    public String Tap_Client_Id = "";
    /**
     * Set from the init response and also saved in LoginMemory.
     */
    public String ryAppKey = "";
    /**
     * clean resets both of these to false and 0.
     */
    public volatile boolean ifSdkInitialize = false;
    public volatile int sdkInitializeStatus = 0;

    public interface InitListener {
        void finish();
    }

    private dalverexUtil() {
    }

    public static dalverexUtil getInstance() {
        if (instance == null) {
            synchronized (dalverexUtil.class) {
                if (instance == null) {
                    instance = new dalverexUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 保存应用 context, 读取 TapTap client id 和服务器地址
     */
    public static void uInitialize(Context context) {
        mContext = context.getApplicationContext();
        // If the string resource is missing, getIdentifier yields 0 and getString throws
        // Resources.NotFoundException.
        getInstance().Tap_Client_Id = context.getString(MResource.getIdByName(context, "string", "tap_client_id"));
        serverUrl = context.getString(MResource.getIdByName(context, "string", "sdk_server_url"));
    }

    /**
     * 横屏时为 true
     */
    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Runs synchronously and calls finish on the caller's thread before returning.
     */
    public void initoaid(Context context, InitListener listener) {
        OAID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtil.k("OAID: " + OAID);
        listener.finish();
    }

    /**
     * 服务器初始化, 结果在主线程回调
     */
    public void InitSdk(final Context context, final OnInitListener listener) {
        // Created on the main looper so the result callback runs on the UI thread whichever thread
        // calls InitSdk.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    Map<String, String> form = new HashMap<>();
                    form.put("client_id", Tap_Client_Id);
                    form.put("device", OAID);
                    JSONObject json = post("init", form);
                    LogUtil.k("init: " + json);
                    // A missing code defaults to -1, so a reply without one is a failure. The
                    // values are committed before the callback is posted, so Success can already
                    // read them from LoginMemory.
                    if (json.optInt("code", -1) == 0) {
                        ryAppKey = json.optString("ryAppKey", "");
                        context.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).edit()
                                .putString("ryAppKey", ryAppKey)
                                .putString("adSwitch", json.optString("adSwitch", ""))
                                .putString("adChannel", json.optString("adChannel", ""))
                                .commit();
                        ok = true;
                    }
                } catch (Exception e) {
                    // Network, HTTP-status and JSON errors all end here and lead to Faile.
                    LogUtil.k("init error: " + e);
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.Success();
                        } else {
                            listener.Faile();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 上报角色信息
     */
    public void chooseRole(String roleid, String rolename, String zoneid, String zonename,
                           String rolelevel, String vipLevel, String balance) {
        // The form is built on the caller's thread; the post runs in the background and its reply
        // or error is only logged.
        final Map<String, String> form = new HashMap<>();
        form.put("userid", mContext.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).getString("userid", ""));
        form.put("roleid", roleid);
        form.put("rolename", rolename);
        form.put("zoneid", zoneid);
        form.put("zonename", zonename);
        form.put("rolelevel", rolelevel);
        form.put("vipLevel", vipLevel);
        form.put("balance", balance);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.k("role: " + post("role", form));
                } catch (Exception e) {
                    LogUtil.k("role error: " + e);
                }
            }
        }).start();
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any exception, including a null Wi-Fi service, returns an empty string.
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 13812345678 -> 138****5678
     */
    public static String changPhoneNumber(String phone) {
        // Only strings of exactly 11 characters are masked, keeping the first 3 and last 4; other
        // lengths come back unchanged, and null throws.
        if (phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

    /**
     * With userid removed, later role reports and payments send an empty userid until the next
     * server login stores a new one.
     */
    public void clean() {
        ifSdkInitialize = false;
        sdkInitializeStatus = 0;
        mContext.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE).edit().remove("userid").commit();
    }

    /**
     * 向 SDK 服务器发表单 POST, 返回 JSON; 会阻塞, 不要在主线程调用
     */
    public JSONObject post(String action, Map<String, String> form) throws Exception {
        // Builds an x-www-form-urlencoded body; null values become empty strings and pairs follow
        // HashMap order, so token "a b" and device null give token=a+b and device= joined by & in
        // either order.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + action).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connect and read each time out after 10 seconds, and a timeout reaches the caller as
            // an exception.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status getInputStream throws, so such replies reach the caller as
            // exceptions rather than JSON.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The whole body must be one JSON object; anything else throws JSONException.
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            // In finally, so the connection is released after both success and failure.
            conn.disconnect();
        }
    }
}
