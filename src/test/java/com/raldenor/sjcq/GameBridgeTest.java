/*
 * Robolectric tests for the bridge between the game page and the app. They launch MainActivity
 * through AppHost, log in, then call the txApp interface's handlerJSEvent with numbered event
 * types and check dialogs, toasts, StubServer records, step numbers and activity state. After each
 * bridge call the main looper is drained before the assertions. The After hook resets the cdn URL
 * and tears the activity down.
 */
package com.raldenor.sjcq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalverex.Jp.dalverexSDK;
import com.raldenor.txsdk.RaldenorConfig;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.raldenor.txsdk.controller.TxGameData;
import com.raldenor.txsdk.controller.WebGameController;
import com.raldenor.txsdk.frags.FragmentClassName;
import com.raldenor.txsdk.frags.FragmentManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private ActivityController<MainActivity> app;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() {
        // cdnUrl is static and is set by event 1000, so it is cleared here to stop it leaking into
        // later tests.
        RaldenorConfig.cdnUrl = "";
        // app is null when a test has already destroyed the activity itself.
        if (app != null) app.pause().stop().destroy();
    }

    /**
     * Does the full launch plus the TapTap login and returns only once the game URL has loaded, so
     * the bridge interface exists.
     */
    private MainActivity game() throws Exception {
        app = AppHost.launch();
        AppHost.loginToGame();
        return app.get();
    }

    private WebView web() {
        return RaldenorSDK.ins().gameController.getWebView();
    }

    /**
     * Calls the bridge the way the page would; the idle runs whatever the call posted to the main
     * thread.
     */
    private void js(int type, String params) {
        ((TxJSInterface) shadowOf(web()).getJavascriptInterface("txApp")).handlerJSEvent(type, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fragment commits are queued with commitAllowingStateLoss, so pending transactions are forced
     * through before any view is looked up.
     */
    private void settle() {
        app.get().getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        settle();
        return ((TextView) app.get().findViewById(id)).getText().toString();
    }

    private void waitDialog() throws Exception {
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
    }

    @Test
    public void ageIconAndAgreementPagesShowAndCloseBackToFrom() throws Exception {
        // Skips login: once the login dialog shows, the agreement pages can be reached from the
        // loading screen.
        app = AppHost.launch();
        waitDialog();
        MainActivity a = app.get();
        View frame = a.findViewById(R.id.fragmeLayout);
        // The age icon opens the XIEYI page with the age notice text.
        a.findViewById(R.id.img_age).performClick();
        assertEquals("适龄提示", text(R.id.xieyi_title_txt));
        assertTrue(text(R.id.xieyi_content_txt).contains("本游戏适合12周岁以上用户"));
        assertEquals(View.VISIBLE, frame.getVisibility());
        // These comma-separated params open the privacy page. Per the assertions, closing it then
        // shows the user agreement page, and a second close hides the frame.
        FragmentManager.getIns().switchFragment(FragmentClassName.XIEYI, "2," + FragmentClassName.XIEYI);
        assertEquals("隐私协议", text(R.id.xieyi_title_txt));
        assertTrue(text(R.id.xieyi_content_txt).contains("不会向无关第三方提供"));
        a.findViewById(R.id.xieyi_close_iv).performClick();
        assertEquals("用户协议", text(R.id.xieyi_title_txt));
        assertTrue(text(R.id.xieyi_content_txt).contains("欢迎进入本游戏"));
        a.findViewById(R.id.xieyi_close_iv).performClick();
        settle();
        // After the last close no page is left: the frame is GONE and the title view has left the
        // hierarchy.
        assertEquals(View.GONE, frame.getVisibility());
        assertNull(a.findViewById(R.id.xieyi_title_txt));
    }

    @Test
    public void bridgeWaitDialogTipAccountDataAndPayFlag() throws Exception {
        MainActivity a = game();
        // account is a shared singleton Bundle, cleared so that only event 1000's values are
        // present.
        TxGameData.getIns().account.clear();
        // Type 1 shows a non-cancelable wait dialog whose message depends on the param. A second
        // type 1 reuses the same dialog and changes only its text.
        js(1, "login");
        ProgressDialog d = (ProgressDialog) AppHost.shownDialog();
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(a.getString(R.string.apk_login_tips_2), shadowOf(d).getMessage().toString());
        js(1, "pay");
        assertEquals(a.getString(R.string.apk_pay_wait), shadowOf(d).getMessage().toString());
        // Type 2 dismisses the wait dialog; type 3 shows its param as a toast.
        js(2, "");
        assertFalse(d.isShowing());
        js(3, "提示一下");
        assertEquals("提示一下", ShadowToast.getTextOfLatestToast());
        // Type 1000 stores the account JSON, copies cdn into RaldenorConfig and sets the pay flag
        // to muzi.
        js(1000, "{\"account\":\"a1\",\"agent\":2,\"cdn\":\"http://cdn/\",\"channel_id\":5}");
        assertEquals("a1", TxGameData.getIns().account.getString("account"));
        assertEquals("http://cdn/", RaldenorConfig.cdnUrl);
        assertEquals("muzi", ((TxJSInterface) shadowOf(web()).getJavascriptInterface("txApp")).getPayFlag());
    }

    @Test
    public void payRegistersWatchOrdersChoiceAndBadJsonTips() throws Exception {
        MainActivity a = game();
        // StubServer's lists are static and grow across tests, so the counts are taken as
        // baselines.
        int watches = StubServer.watches.size(), orders = StubServer.orders.size();
        // Type 10 starts a payment. The server records a c-sdk-pay watch whose msg joins order,
        // roleId, sku and amount with '|' and adds tap2, giving o1|r9|s2|6|tap2.
        js(10, "{\"order\":\"o1\",\"roleId\":\"r9\",\"sku\":\"s2\",\"amount\":\"6\"}");
        assertTrue(AppHost.runUntil(() -> StubServer.watches.size() > watches, 10000));
        Map<String, String> w = StubServer.watches.get(watches);
        assertEquals("c-sdk-pay", w.get("type"));
        assertEquals("o1|r9|s2|6|tap2", w.get("msg"));
        // A list dialog then offers the payment choices. Picking item 0 places an order whose
        // product_name is the sku.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(choice.getListView());
        shadowOf(choice).clickOnItem(0);
        assertTrue(AppHost.runUntil(() -> StubServer.orders.size() > orders, 10000));
        assertEquals("s2", StubServer.orders.get(orders).get("product_name"));
        // Waits 300 ms so that a late finish of the activity would be caught.
        AppHost.runUntil(() -> false, 300);
        assertFalse(a.isFinishing());
        // Type 10001 with malformed JSON shows the pay error toast, and no further watch is
        // recorded.
        js(10001, "{bad");
        assertEquals(a.getString(R.string.apk_pay_err_0), ShadowToast.getTextOfLatestToast());
        AppHost.runUntil(() -> false, 300);
        assertEquals(watches + 1, StubServer.watches.size());
    }

    @Test
    public void roleReportRecordsFieldsAndBadDataTips() throws Exception {
        game();
        // The user id is taken from the sdkUid query parameter of the game URL.
        String uid = AppHost.gameUrl().replaceAll(".*sdkUid=([^&]*).*", "$1");
        int n = StubServer.roles.size();
        // Type 10000 reports the role. vip 3 becomes vip3, balance is empty and userid is the
        // sdkUid.
        js(10000, "{\"level\":30,\"roleId\":1001,\"roleName\":\"勇者\",\"serverId\":7,\"serviceName\":\"七区\",\"vip\":3}");
        assertTrue(AppHost.runUntil(() -> StubServer.roles.size() > n, 10000));
        Map<String, String> r = StubServer.roles.get(n);
        assertEquals(Arrays.asList("1001", "勇者", "7", "七区", "30", "vip3", "", uid), Arrays.asList(r.get("roleid"),
                r.get("rolename"), r.get("zoneid"), r.get("zonename"), r.get("rolelevel"), r.get("vipLevel"), r.get("balance"), r.get("userid")));
        // A non-numeric level shows the format-error toast and records no role.
        js(10000, "{\"level\":\"x\"}");
        assertEquals("游戏数据格式错了", ShadowToast.getTextOfLatestToast());
        AppHost.runUntil(() -> false, 300);
        assertEquals(n + 1, StubServer.roles.size());
    }

    @Test
    public void backToLoginReentersAndLogoutHandsListenerToSdk() throws Exception {
        MainActivity a = game();
        RaldenorSDK sdk = RaldenorSDK.ins();
        String door = AppHost.gameUrl();
        // Type 9 returns to the login step: step 7, game state 0, and the back image shown again.
        js(9, "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_back).getVisibility());
        assertEquals(7, sdk.step.curr);
        assertEquals(0, sdk.gameController.getState());
        // The page is blanked so that the next check proves the door URL was loaded again.
        web().loadUrl("about:blank");
        // The login button goes straight back to the same door URL at step 9.
        a.findViewById(R.id.loginBtn).performClick();
        assertEquals(door, AppHost.gameUrl());
        assertEquals(9, sdk.step.curr);
        assertEquals(View.GONE, a.findViewById(R.id.img_back).getVisibility());
        web().loadUrl("about:blank");
        // Type 7 with "true" reloads the same door as well.
        js(7, "true");
        assertEquals(door, AppHost.gameUrl());
        assertEquals(9, sdk.step.curr);
        // Type 8 hands a logout listener to dalverexSDK, turns on mCheckfuction and returns to
        // step 7, after which the login dialog shows again.
        js(8, "");
        assertNotNull(dalverexSDK.mOnLogOutListener);
        assertTrue(dalverexSDK.mCheckfuction);
        assertEquals(7, sdk.step.curr);
        waitDialog();
    }

    @Test
    public void backKeyBeforeGameFinishes() throws Exception {
        app = AppHost.launch();
        waitDialog();
        // Before the game step, the back key finishes the activity.
        app.get().onBackPressed();
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void gameBackKeyAndCallsLoadJavaScriptAndExitEventFinishes() throws Exception {
        MainActivity a = game();
        WebGameController gc = RaldenorSDK.ins().gameController;
        // Inside the game the back key does not finish the activity; it loads the page's
        // SDK_doWindowBack call instead.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JavaScript:TxGame.SDK_doWindowBack()", AppHost.gameUrl());
        assertFalse(a.isFinishing());
        // executeJavaScript loads the given string directly. playerShareCallBack(1) shows up after
        // the looper drains as SDK_shareCallBack(1).
        gc.executeJavaScript("javascript:x()");
        assertEquals("javascript:x()", AppHost.gameUrl());
        gc.playerShareCallBack(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JavaScript:TxGame.SDK_shareCallBack(1)", AppHost.gameUrl());
        gc.clearCacheHandler();
        // Type 4 finishes the activity.
        js(4, "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void openLinkAndSaveBase64File() throws Exception {
        MainActivity a = game();
        // Type 5 opens its param as an ACTION_VIEW intent.
        js(5, "https://example.com/x");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://example.com/x"), i.getData());
        File f = new File(tmp.getRoot(), "a/b.bin");
        byte[] bytes = {1, 2, 3, -1};
        // Type 6 takes JSON with path and Base64 data. The missing parent a/ is created and the
        // four decoded bytes are written.
        js(6, "{\"path\":\"" + f + "\",\"data\":\"" + Base64.encodeToString(bytes, Base64.NO_WRAP) + "\"}");
        assertArrayEquals(bytes, Files.readAllBytes(f.toPath()));
        // Bad JSON writes nothing: the temp root still holds only a/, and a/ holds only b.bin.
        js(6, "{bad");
        assertEquals(1, tmp.getRoot().list().length);
        assertEquals(1, f.getParentFile().list().length);
    }

    @Test
    public void permissionResultActivityResultPauseResumeAndDestroy() throws Exception {
        // launchInstalled grants nothing, so the activity asks for INTERNET and ACCESS_WIFI_STATE
        // and waits at step 1.
        app = AppHost.launchInstalled();
        MainActivity a = app.get();
        RaldenorSDK sdk = RaldenorSDK.ins();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE"),
                Arrays.asList(req.requestedPermissions));
        assertEquals(1, sdk.step.curr);
        // A partial grant still lets the start steps reach the login dialog.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitDialog();
        dalverexSDK first = dalverexSDK.getInstance();
        // An activity result with request code 1 keeps step 7 and the same dalverexSDK instance.
        a.onActivityResult(1, 0, null);
        assertEquals(7, sdk.step.curr);
        assertSame(first, dalverexSDK.getInstance());
        AppHost.loginToGame();
        // Pause hides the web view and resume shows it again.
        app.pause();
        assertEquals(View.GONE, web().getVisibility());
        app.resume();
        assertEquals(View.VISIBLE, web().getVisibility());
        // Destroy drops the web view and clears dalverexSDK's static instance. app is set to null
        // so the After hook does not tear it down a second time.
        app.pause().stop().destroy();
        app = null;
        assertNull(web());
        assertNull(ReflectionHelpers.getStaticField(dalverexSDK.class, "instance"));
    }
}
