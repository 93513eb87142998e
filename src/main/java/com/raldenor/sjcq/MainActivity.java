/*
 * Hosts the game's screen and hands most of its lifecycle to the RaldenorSDK singleton. onCreate
 * keeps the screen on, drops the title bar and loads the layout. It then gives the SDK the
 * activity, seven key views and the fragment container, installs MuziProxy as the third-party
 * proxy and hides the system bars. The later callbacks forward to SDK parts first. They reach the
 * third-party proxy only once the controller's state is at least 1, so early events before the
 * third-party side is ready skip the proxy but still reach the SDK.
 */
package com.raldenor.sjcq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.controller.ThirdSDKController;
import com.raldenor.txsdk.frags.FragmentClassName;
import com.raldenor.txsdk.frags.FragmentManager;
import com.raldenor.txsdk.utils.MyLogger;

public class MainActivity extends Activity {

    /**
     * Holds the most recent bundle: the one passed to onCreate (null on a fresh launch), replaced
     * by each later onSaveInstanceState.
     */
    public Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        // Keeps the display from dimming or sleeping while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Runs before the views are looked up and before initActivity, so the SDK has the activity
        // before it receives the views.
        RaldenorSDK.ins().preInitActivity(MainActivity.this);

        TextView txUpdate = findViewById(R.id.txUpdate);
        ImageView imgBack = findViewById(R.id.img_back);
        ProgressBar updateProgress = findViewById(R.id.updateProgress);

        // INVISIBLE hides the progress bar but keeps its layout space, so the surrounding views
        // don't shift when it is shown later.
        updateProgress.setVisibility(View.INVISIBLE);

        Button loginBtn = findViewById(R.id.loginBtn);
        VideoView videoView = findViewById(R.id.videoView);
        RelativeLayout myLayout = findViewById(R.id.mylayout);
        ImageView imgAge = findViewById(R.id.img_age);

        // The SDK receives these views as one array in this fixed order, so adding or reordering
        // entries changes what initActivity gets at each index.
        View[] views = {txUpdate, imgBack, updateProgress, loginBtn, videoView, myLayout, imgAge};

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Step value 9 is the one case that enters the game directly. Any other step
                // restarts third-party login through the proxy; with MuziProxy that is
                // callSDKLogin(""), which replays a cached login if one exists.
                if (RaldenorSDK.ins().step.curr == 9) {
                    RaldenorSDK.ins().gameController.enterGame();
                } else {
                    MyLogger.i("点击登陆游戏，重新登录SDK");
                    RaldenorSDK.ins().third.proxy.preSDKLogin();
                }
            }
        });

        imgAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLogger.i("click age icon ");
                // Opens the XIEYI fragment with the argument "3" when the age icon is tapped.
                FragmentManager.getIns().switchFragment(FragmentClassName.XIEYI, "3");
            }
        });

        FrameLayout frame = findViewById(R.id.fragmeLayout);
        // Runs after both click listeners are attached and after the fragment container is found,
        // so the SDK gets a fully wired screen.
        RaldenorSDK.ins().initActivity(MainActivity.this, views, frame);

        // The proxy must be set before the next line, which calls through third.proxy.
        RaldenorSDK.ins().third.setProxy(new MuziProxy());
        RaldenorSDK.ins().third.proxy.methodInvoke("LogAppStart", "");


        hideBottomUIMenu();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the background, so the SDK step logic is
        // re-evaluated each time the activity becomes visible.
        RaldenorSDK.ins().step.doStep();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        RaldenorSDK.ins().permission.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ThirdSDKController third = RaldenorSDK.ins().third;
        // The SDK permission handler above always runs; only the proxy is skipped while the
        // third-party state is below 1.
        if (third.getState() < 1) return;
        third.proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Advances the SDK step before the state guard, so it runs for every activity result even
        // when the proxy will not be told.
        RaldenorSDK.ins().step.doStep();

        ThirdSDKController third = RaldenorSDK.ins().third;
        if (third.getState() < 1) return;
        third.proxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so the default finish does not happen; the game
        // controller decides what Back does.
        RaldenorSDK.ins().gameController.onBackPressed();

        ThirdSDKController third = RaldenorSDK.ins().third;
        if (third.getState() < 1) return;
        third.proxy.onActivityBackPress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        ThirdSDKController third = RaldenorSDK.ins().third;
        if (third.getState() < 1) return;
        third.proxy.onActivityRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        ThirdSDKController third = RaldenorSDK.ins().third;
        // The proxy sees the new intent before the superclass handles it.
        if (third.getState() >= 1) third.proxy.onActivityNewIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Replaces the bundle kept from onCreate with the one being saved.
        savedState = outState;
    }

    protected void hideBottomUIMenu() {
        // Re-applies the hiding flags whenever the system reports a visibility change, so bars the
        // user reveals are hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int uiVisibility) {
                MyLogger.i("docor view show : " + uiVisibility);
                //发现有虚拟按键(或者工具栏)漏出会进入这个if
                if (uiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    setHideVirtualKey();
                }
            }
        });
        //初始化时在设置一次，加上虚拟函数的多余判断
        setHideVirtualKey();
    }

    /**
     * 设置全屏
     */
    private void setHideVirtualKey() {
        // Together these flags lay content out under the status and navigation bars and hide both
        // bars. IMMERSIVE_STICKY lets a swipe show the bars only briefly, without clearing the
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Makes the navigation bar translucent whenever it does appear over the full-screen
        // content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        // Logged before super.onDestroy, while the activity is still intact.
        MyLogger.i("---------------应用即将退出!--------------");
        super.onDestroy();
    }
}
