/*
 * Robolectric tests of app start and TapTap login. They cover the start steps and their states,
 * the game door URL, remembered and switched accounts, the auto-login greeting, failures and
 * retries while StubServer is stopped, the login poll timeout, stored server settings and role
 * login. Each test launches through AppHost, and the After hook tears the activity down.
 */
package com.raldenor.sjcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.dalverexSDK;
import com.dalverex.Jp.ui.Auto_login_Dialog;
import com.dalverex.Jp.utils.dalverexUtil;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.reyun.tracking.sdk.Tracking;
import com.taptap.sdk.TapLoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        if (app != null) app.pause().stop().destroy();
    }

    @Test
    public void launchShowsLoadingScreenAndRunsStartSteps() throws Exception {
        app = AppHost.launch();
        MainActivity activity = app.get();
        // The activity keeps the screen on and shows the back image until the game is entered.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back).getVisibility());
        RaldenorSDK sdk = RaldenorSDK.ins();
        // After launch the start steps stop at 7 with the permission and third-party controllers
        // both at state 2. The game controller maps 10001 to startPay and 10000 to reportData.
        assertEquals(7, sdk.step.curr);
        assertEquals(2, sdk.permission.getState());
        assertEquals(2, sdk.third.getState());
        assertEquals("startPay", sdk.gameController.methodMap.get(10001));
        assertEquals("reportData", sdk.gameController.methodMap.get(10000));
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
    }

    @Test
    public void tapTapLoginEntersTheGameDoorWithUserAndSign() throws Exception {
        app = AppHost.launch();
        AppHost.loginToGame();
        String url = AppHost.gameUrl();
        // The door is StubServer's local game page with the user id as sdkUid, starting with u,
        // and it ends with a sign of 32 lowercase hex digits and vs=taptap2.
        assertTrue(url, url.startsWith("http://127.0.0.1:18631/game/index.html?sdkUid=u"));
        assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}&vs=taptap2"));
        // Entering the game moves to step 9, hides the back image and shows the float button.
        assertEquals(9, RaldenorSDK.ins().step.curr);
        assertEquals(View.GONE, app.get().findViewById(R.id.img_back).getVisibility());
        assertEquals(View.VISIBLE, AppHost.floatView(app.get()).getVisibility());
    }
    @Test
    public void enterLinkNeedsLoginAndPicksTestDoorWhenDebug() throws Exception {
        app = AppHost.launch();
        // Before login the enter link is an empty string.
        assertEquals("", RaldenorSDK.ins().third.getEnterLink());
        // isDebugSvrLink is static, so finally resets it. While it is set, the door is the test
        // page instead of the game page.
        RaldenorConfig.isDebugSvrLink = true;
        try {
            AppHost.loginToGame();
            assertTrue(AppHost.gameUrl().startsWith("http://127.0.0.1:18631/test/index.html?sdkUid="));
        } finally {
            RaldenorConfig.isDebugSvrLink = false;
        }
    }

    @Test
    public void rememberedLoginCountsDownToGameAndSwitchAccountShowsChoice() throws Exception {
        app = AppHost.launch();
        AppHost.loginToGame();
        String door = AppHost.gameUrl();
        // After a successful login, a relaunch finds the remembered login: a greeting dialog
        // shows, then the same door loads with no click.
        relaunch();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
        TextView greeting = AppHost.shownDialog().findViewById(R.id.tv_auto_login);
        assertTrue(greeting.getText().toString().startsWith("欢迎回来，TapTap玩家"));
        assertTrue(AppHost.runUntil(() -> door.equals(AppHost.gameUrl()), 20000));

        relaunch();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
        // Pressing switch account during the greeting replaces it with the login choice dialog and
        // drops the TapTap token.
        AppHost.shownDialog().findViewById(R.id.btn_switch_account).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog
                && "登录".equals(shadowOf((AlertDialog) AppHost.shownDialog()).getTitle().toString()), 5000));
        assertNull(TapLoginHelper.getCurrentAccessToken());
    }

    @Test
    public void autoLoginGreetingMasksPhoneAndLayoutFollowsOrientation() throws Exception {
        app = AppHost.launch();
        MainActivity activity = app.get();
        SharedPreferences memory = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        // Auto_login 1 greets with Phone_Num masked to its first three and last four digits
        // (138****5678); Auto_login 3 greets with Phone_num2 unmasked.
        memory.edit().putString("Auto_login", "1").putString("Phone_Num", "13812345678")
                .putString("Phone_num2", "1381234567").commit();
        assertEquals("欢迎回来，138****5678", greeting(activity));
        memory.edit().putString("Auto_login", "3").commit();
        assertEquals("欢迎回来，1381234567", greeting(activity));
        assertFalse(dalverexUtil.getInstance().isLandscape(activity));
        // Adding the land qualifier makes isLandscape return true.
        RuntimeEnvironment.setQualifiers("+land");
        assertTrue(dalverexUtil.getInstance().isLandscape(activity));
    }

    private String greeting(MainActivity activity) {
        // Constructing the dialog shows it; the callback does nothing here.
        new Auto_login_Dialog(activity, type -> { });
        return ((TextView) AppHost.shownDialog().findViewById(R.id.tv_auto_login)).getText().toString();
    }

    @Test
    public void failedLoginTipsAndLoginButtonCompletesNewRound() throws Exception {
        app = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog, 20000));
        // With the server stopped, the TapTap login fails: the failure toast shows and the step
        // stays at 7.
        StubServer.stop();
        try {
            ((AlertDialog) AppHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String failed = app.get().getString(R.string.apk_login_failed);
            assertTrue(AppHost.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000));
            assertEquals(7, RaldenorSDK.ins().step.curr);
        } finally {
            StubServer.start();
        }
        // Once the server is back, the login button starts a new round that reaches step 9.
        app.get().findViewById(R.id.loginBtn).performClick();
        AppHost.loginToGame();
        assertEquals(9, RaldenorSDK.ins().step.curr);
        // With a non-door URL loaded at step 9, the login button loads a door URL with sdkUid
        // again.
        RaldenorSDK.ins().gameController.executeJavaScript("javascript:void(0)");
        app.get().findViewById(R.id.loginBtn).performClick();
        assertTrue(AppHost.gameUrl().contains("sdkUid="));
    }

    @Test
    public void loginPollTimesOutAndLoginButtonStartsNewRound() throws Exception {
        app = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog, 20000));
        Dialog first = AppHost.shownDialog();
        // Moving the looper on 21 minutes lets the login poll give up. The login button then shows
        // a new dialog, and the old one is dismissed by hand before logging in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        app.get().findViewById(R.id.loginBtn).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != first, 5000));
        first.dismiss();
        AppHost.loginToGame();
    }

    @Test
    public void sdkInitStoresServerSettingsStartsTrackingAndKeepsAuthSetting() throws Exception {
        // A stored ifAuth 0 must survive init. ryAppKey, adSwitch and FIRST_START come from the
        // server response, and Tracking ends up with a device id.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginMemory", Context.MODE_PRIVATE)
                .edit().putString("ifAuth", "0").commit();
        app = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
        SharedPreferences memory = app.get().getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        assertEquals("0", memory.getString("ifAuth", ""));
        assertEquals("ry-stub-key", memory.getString("ryAppKey", ""));
        assertEquals("1", memory.getString("adSwitch", ""));
        assertTrue(memory.getBoolean("FIRST_START", false));
        assertTrue(AppHost.runUntil(() -> !Tracking.getDeviceId().isEmpty(), 10000));
    }

    @Test
    public void sdkInitTriesThreeTimesThenGivesUp() throws Exception {
        assertNull(AppHost.shownDialog()); // AppHost's loading starts the server
        // With the server down, exactly four toasts appear, one of them the init-failed message.
        // No login dialog shows and ifSdkInitialize stays false.
        StubServer.stop();
        try {
            app = AppHost.launch();
            assertTrue(AppHost.runUntil(() -> ShadowToast.shownToastCount() >= 4, 10000));
            // One more second confirms that no fifth toast arrives.
            AppHost.runUntil(() -> false, 1000);
            assertEquals(4, ShadowToast.shownToastCount());
            assertTrue(ShadowToast.showedToast("gameSdk初始化失败"));
            assertFalse(dalverexUtil.getInstance().ifSdkInitialize);
            assertNull(AppHost.shownDialog());
        } finally {
            StubServer.start();
        }
        // After the server restarts, the login button recovers and login succeeds.
        app.get().findViewById(R.id.loginBtn).performClick();
        AppHost.loginToGame();
    }

    @Test
    public void roleLoginSignsInWithRoleAndJumpToTapOpensUrl() throws Exception {
        app = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
        // The first dialog is dismissed so that the next dialog shown belongs to RoleLogin.
        AppHost.shownDialog().dismiss();
        String[] result = new String[2];
        dalverexSDK.getInstance().RoleLogin(app.get(), "r77", new OnLoginListener() {
            public void onLoginSuccessful(String userid, String sign) {
                result[0] = userid;
                result[1] = sign;
            }

            public void onLoginFailed(String msg) {
                result[0] = msg;
            }
        });
        ((AlertDialog) AppHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // On success the user id starts with u and a sign is set. onLoginFailed would leave
        // result[1] null, so the wait would fail.
        assertTrue(AppHost.runUntil(() -> result[1] != null, 10000));
        assertTrue(result[0].startsWith("u"));
        // jumpToTap starts an activity whose data is the given URI.
        dalverexSDK.getInstance().jumpToTap("taptap://taptap.com/app?id=1");
        assertEquals("taptap://taptap.com/app?id=1", shadowOf(app.get()).getNextStartedActivity().getDataString());
    }

    /**
     * Destroys the current activity and launches a fresh one with the singletons reset, while
     * SharedPreferences carry over.
     */
    private void relaunch() throws Exception {
        app.pause().stop().destroy();
        app = AppHost.launch();
    }
}
