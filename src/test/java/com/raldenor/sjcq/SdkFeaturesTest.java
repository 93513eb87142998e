/*
 * Robolectric tests of the dalverex SDK parts the app uses: the floating button's drag, edge snap,
 * dimming and user-centre logout, and how the reward ad depends on server and stored settings.
 * adChannel in StubServer's settings is put back to 0 after each test because one test changes it.
 */
package com.raldenor.sjcq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.Listeners.RewardVideoCallback;
import com.dalverex.Jp.dalverexSDK;
import com.dalverex.Jp.ui.FloatView;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.TxJSInterface;
import com.taptap.sdk.TapLoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkFeaturesTest {
    private ActivityController<MainActivity> app;

    @After
    public void close() {
        StubServer.settings.put("adChannel", "0");
        if (app != null) app.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags to (x, 300) on screen; the window follows the finger, so the point within the view stays near (15, 15). */
    private static void drag(View v, int x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 5, action, x, 300, 0);
            event.offsetLocation(15 - x, 15 - 300);
            v.dispatchTouchEvent(event);
        }
    }

    @Test
    public void floatSnapsDimsOpensUserCentreLogsOutAndDestroys() throws Exception {
        app = AppHost.launch();
        AppHost.loginToGame();
        MainActivity a = app.get();
        FloatView fv = AppHost.floatView(a);
        assertEquals(View.VISIBLE, fv.getVisibility());
        View inner = fv.getChildAt(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) fv.getLayoutParams();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        // Dropping at a quarter of the width snaps the window to the left edge (lp.x 0), and
        // dropping at three quarters snaps it to lp.x w. A drag opens no dialog, so it does not
        // count as a click.
        drag(inner, w / 4);
        idle();
        assertNull(AppHost.shownDialog());
        assertEquals(0, lp.x);
        long t0 = System.currentTimeMillis();
        drag(inner, w * 3 / 4);
        assertEquals(w, lp.x);
        // Right after a drag the button is fully opaque. It dims to 0.7 only after at least 7.5 s
        // of real time and then shows the right-edge icon.
        assertEquals(1f, lp.alpha, 0);
        assertTrue(AppHost.runUntil(() -> lp.alpha == 0.7f, 80000));
        assertTrue(System.currentTimeMillis() - t0 >= 7500);
        ImageView iv = fv.findViewById(R.id.u_float_view_icon_imageView);
        assertSame(a.getDrawable(R.drawable.iiu_float_right).getConstantState(),
                iv.getDrawable().getConstantState());

        TxJSInterface tx = (TxJSInterface) shadowOf(RaldenorSDK.ins().gameController.getWebView())
                .getJavascriptInterface("txApp");
        // Event 8 from the game hands the logout listener to the SDK.
        tx.handlerJSEvent(8, "");
        idle();
        assertTrue(dalverexSDK.mCheckfuction);
        assertNotNull(dalverexSDK.mOnLogOutListener);
        String[] code = {null};
        // Captures the code that the user-centre logout passes back.
        dalverexSDK.getInstance().Logout(true, new OnLogOutListener() {
            public void click(String c, String msg) { code[0] = c; }
        });
        // A click opens the user-centre dialog with the stored TapTapName. Confirming logs out
        // with code 101, hides the button, forgets Auto_login and clears the TapTap token.
        inner.performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        SharedPreferences p = a.getSharedPreferences("LoginMemory", 0);
        assertEquals("用户中心", shadowOf(d).getTitle().toString());
        assertFalse(p.getString("TapTapName", "").isEmpty());
        assertEquals("账号：" + p.getString("TapTapName", ""), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("101", code[0]);
        assertEquals(View.GONE, fv.getVisibility());
        assertFalse(p.contains("Auto_login"));
        assertNull(TapLoginHelper.getCurrentAccessToken());

        // A new drag starts the dim timer again. destroyFloatingView removes the window, and alpha
        // is still 1 after 9 more seconds.
        drag(inner, w / 4);
        dalverexSDK.getInstance().destroyFloatingView();
        assertNull(AppHost.floatView(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1f, lp.alpha, 0);
    }

    @Test
    public void rewardAdFollowsServerSwitchAndChannel() throws Exception {
        // The server hands out adChannel 1, which sends RewardAd down the TapAD path after
        // TapADinit. The log gets one letter per callback, so reward then close reads RC.
        StubServer.settings.put("adChannel", "1");
        app = AppHost.launch();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
        MainActivity a = app.get();
        StringBuilder log = new StringBuilder();
        RewardVideoCallback cb = new RewardVideoCallback() {
            public void RewardArrived() { log.append('R'); }
            public void adClose() { log.append('C'); }
            public void VideoError() { log.append('E'); }
            public void SkippedVideo() { log.append('S'); }
        };
        dalverexSDK sdk = dalverexSDK.getInstance();
        sdk.TapADinit("123", "game", "key", "default", "7");
        sdk.RewardAd(a, cb);
        idle();
        assertEquals("RC", log.toString());

        SharedPreferences p = a.getSharedPreferences("LoginMemory", 0);
        // adChannel 0 in LoginMemory switches to the csj path. An empty third argument to initcsj
        // makes RewardAd report VideoError and show the load-failure toast.
        p.edit().putString("adChannel", "0").commit();
        sdk.initcsj("5001", "game", "");
        sdk.RewardAd(a, cb);
        idle();
        assertEquals("RCE", log.toString());
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());

        // With a non-empty id, the same path gives a reward and then a close.
        sdk.initcsj("5001", "game", "9001");
        sdk.RewardAd(a, cb);
        idle();
        assertEquals("RCERC", log.toString());
        ((MuziProxy) RaldenorSDK.ins().third.proxy).showRewardAd();
        idle();

        // adSwitch 0 stops RewardAd before any callback and shows the ads-off toast, so the log
        // stays RCERC.
        p.edit().putString("adSwitch", "0").commit();
        sdk.RewardAd(a, cb);
        idle();
        assertEquals("广告未开启", ShadowToast.getTextOfLatestToast());
        assertEquals("RCERC", log.toString());
    }
}
