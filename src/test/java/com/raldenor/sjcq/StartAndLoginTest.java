package com.raldenor.sjcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;

import com.raldenor.txsdk.RaldenorSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back).getVisibility());
        RaldenorSDK sdk = RaldenorSDK.ins();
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
        assertTrue(url, url.startsWith("http://127.0.0.1:18631/game/index.html?sdkUid=u"));
        assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}&vs=taptap2"));
        assertEquals(9, RaldenorSDK.ins().step.curr);
        assertEquals(View.GONE, app.get().findViewById(R.id.img_back).getVisibility());
        assertEquals(View.VISIBLE, AppHost.floatView(app.get()).getVisibility());
    }
}
