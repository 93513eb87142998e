// Stand-in for the TapTap login SDK (TapLoginHelper); not the vendor's code.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Signs a player in locally: a random token and profile are kept in the "taptap_login"
 * preferences and read back from there on every call.
 */
public class TapLoginHelper {

    private static Context appContext;
    private static String clientId;
    private static TapLoginResultCallback loginCallback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(String message);
    }

    public static void init(Context context, String clientId) {
        appContext = context.getApplicationContext();
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    /**
     * The permissions are ignored here, and random credentials are made at once with no network
     * call; the real SDK asks the player to authorize those scopes in TapTap.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        Handler handler = new Handler(Looper.getMainLooper());
        if (appContext == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoginError("TapTap 登录未初始化");
                }
            });
            return;
        }
        final AccessToken token = new AccessToken();
        token.kid = randomHex(16);
        token.access_token = randomHex(32);
        token.mac_key = randomHex(32);
        String openid = randomHex(24);
        prefs().edit()
                .putString("kid", token.kid)
                .putString("access_token", token.access_token)
                .putString("mac_key", token.mac_key)
                .putString("name", "TapTap玩家" + randomHex(4))
                .putString("openid", openid)
                .putString("client_id", clientId)
                .commit();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginSuccess(token);
            }
        });
    }

    public static AccessToken getCurrentAccessToken() {
        if (appContext == null || "".equals(prefs().getString("access_token", ""))) {
            return null;
        }
        AccessToken token = new AccessToken();
        token.kid = prefs().getString("kid", "");
        token.access_token = prefs().getString("access_token", "");
        token.mac_key = prefs().getString("mac_key", "");
        return token;
    }

    public static Profile getCurrentProfile() {
        if (appContext == null || "".equals(prefs().getString("openid", ""))) {
            return null;
        }
        return new Profile(prefs().getString("name", ""), prefs().getString("openid", ""));
    }

    public static void logout() {
        if (appContext != null) {
            prefs().edit().clear().commit();
        }
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("taptap_login", Context.MODE_PRIVATE);
    }

    private static String randomHex(int length) {
        return (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, length);
    }
}
