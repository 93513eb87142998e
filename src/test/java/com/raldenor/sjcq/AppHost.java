package com.raldenor.sjcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalverex.Jp.dalverexSDK;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.ui.FloatView;
import com.dalverex.Jp.utils.dalverexUtil;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.frags.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Plays the host's part for the launcher and the tests: the stand-in server (started once), install, service binding, main looper. */
public class AppHost {
    static {
        StubServer.start();
    }

    /** Installs the app (manifest permissions, service binder) and launches MainActivity. */
    public static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return launchInstalled();
    }

    /** Launches MainActivity on a fresh process: singletons forgotten, the service binder handed over, permissions as they are. */
    public static ActivityController<MainActivity> launchInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RaldenorSDK.class, "ins", null);
        ReflectionHelpers.setField(FragmentManager.getIns(), "current", null);
        ReflectionHelpers.setStaticField(dalverexSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(dalverexUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(dalverexSDK.class, "mFloatViewService", null);
        dalverexSDK.mCheckfuction = false;
        dalverexSDK.mOnLogOutListener = null;
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatViewService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper, moving its clock with real time, until the condition holds; false after maxMillis. */
    public static boolean runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long waited = 0; waited < maxMillis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the SDK's login choice and presses its TapTap button; then for the game door to load. */
    public static void loginToGame() throws InterruptedException {
        if (!runUntil(() -> shownDialog() instanceof AlertDialog, 20000)) throw new AssertionError("no login dialog");
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        if (!runUntil(() -> gameUrl() != null, 20000)) throw new AssertionError("game not entered");
    }

    /** The URL the game WebView last loaded, null before the game step. */
    public static String gameUrl() {
        WebView webView = RaldenorSDK.ins().gameController.getWebView();
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    /** The float button's window as the activity's window manager holds it, null when removed. */
    public static FloatView floatView(Activity activity) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            if (view instanceof FloatView) return (FloatView) view;
        }
        return null;
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
