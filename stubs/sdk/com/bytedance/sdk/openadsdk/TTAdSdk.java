// Stand-in for the Pangle/CSJ ads SDK (com.bytedance.sdk.openadsdk); not the vendor's code.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdConfig config;
    private static boolean initSuccess;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        // Any non-empty appId succeeds here; the real start also sets the SDK up.
        initSuccess = config != null && config.getAppId() != null && !config.getAppId().isEmpty();
        if (initSuccess) {
            callback.success();
        } else {
            callback.fail(4000, "缺少 appId，请先调用 init");
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
