/*
 * Game-side entry point that ties together account login, payment, role reporting, rewarded-video
 * ads and a floating button service. sdkInitialize creates one shared instance. Its constructor
 * starts and binds FloatViewService, then initSDK prepares preferences, logging, TapLoginHelper
 * and the OAID. After that, initData runs the server init on a background thread with up to three
 * tries. RewardAd chooses between a TTAdSdk path and a TapAdSdk path from stored preferences; each
 * path loads an ad, shows it once cached, and reports to the stored RewardVideoCallback. Much
 * state is static (mActivity, preferences, the ad ids), so every instance shares it and the last
 * call to set it wins.
 */
package com.dalverex.Jp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnInitListener;
import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnpayListener;
import com.dalverex.Jp.Listeners.RewardVideoCallback;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.ui.FloatView;
import com.dalverex.Jp.ui.LoginDialog;
import com.dalverex.Jp.ui.MMLoading;
import com.dalverex.Jp.ui.Select_Payment_dialog;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.dalverexUtil;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.CustomUser;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.taptap.sdk.TapLoginHelper;

/**
 * Callers reach the shared object through sdkInitialize or getInstance. Dialogs, toasts and ad
 * displays use the static mActivity, while service binding and preferences begin from the Context
 * given to the constructor.
 */
public class dalverexSDK {

    private final static String TAG = "game_sdk";
    /**
     * Declared volatile so the double-checked locking in getInstance and sdkInitialize never sees
     * a half-built instance. onDestroy sets it back to null, so a later call builds a new one.
     */
    private static volatile dalverexSDK instance = null;
    public Context context = null;
    /**
     * Every initData attempt reports to this listener, whichever listener was passed in when that
     * attempt started.
     */
    private static OnInitListener monInitListener;
    private FloatView floatView;
    private static SharedPreferences preferences;


    /**
     * Static values set by initcsj. buildConfig reads appid and appname, and CSJreadReward reads
     * adid, so initcsj must run before a reward ad is requested on that path.
     */
    private static String appid;
    private static String appname;
    private static String adid;

    /**
     * Holds the loaded TTAdSdk reward ad. onRewardVideoAdLoad and onRewardVideoCached set it,
     * showRewardVideoAd reads it, and onDestroy uses it to destroy the mediation manager.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    private TTAdNative.RewardVideoAdListener mRewardVideoListener;
    private TTRewardVideoAd.RewardAdInteractionListener mRewardVideoAdInteractionListener;
    private RewardVideoCallback mrewardVideoCallback;

    /**
     * Set when the Tap ad is cached. TapshowRewardVideoAD reads it right away.
     */
    private TapRewardVideoAd rewardAd;
    /**
     * Stored as text by TapADinit and parsed to an int on each Tap ad request.
     */
    private String withSpaceId;
    private String Client_ID;

    public OnFloatLintener onFloatLintener;
    public String macAddress;
    public String deviceId;
    // 加载
    private MMLoading mmLoading;

    /**
     * Static, so it is shared by all instances and replaced on each sdkInitialize call. Toasts,
     * the float view, the loading dialog and the ad displays all use it.
     */
    public static Activity mActivity;
    /**
     * Set only by Logout.
     */
    public static Boolean mCheckfuction = false;
    public static OnLogOutListener mOnLogOutListener;

    public boolean check;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. Each user checks
     * it for null first.
     */
    public static FloatViewService mFloatViewService = null;


    /**
     * Not called anywhere in this class. Every instance is made through the public Context
     * constructor.
     */
    private dalverexSDK() {
    }

    /**
     * 初始化sdk
     */
    public dalverexSDK(Context con) {

        // With a null context nothing is set up: context stays null, no service is bound and
        // initSDK does not run. sdkInitialize still stores the object, so getInstance called while
        // mActivity is null returns this bare object.
        if (con == null) {
            return;
        }
        this.context = con;

        // Binding is asynchronous. mFloatViewService, onFloatLintener and floatView are filled
        // later in mServiceConnection, and until then they stay null. Any exception from starting
        // or binding is swallowed, and initSDK still runs.
        try {
            Intent fvs = new Intent(con, FloatViewService.class);
            context.startService(fvs);
            context.bindService(fvs, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }


        initSDK(con);
    }

    /**
     * Shows the loading dialog, then asks TTAdSdk for a reward video with the orientation of the
     * current screen. The ad is shown from onRewardVideoCached, or an error is reported from
     * onError. The caller must set mrewardVideoCallback first, because the listeners call it.
     */
    private void CSJreadReward(Context activity) {

        boolean landscape = dalverexUtil.getInstance().isLandscape(activity);
        showLoading();
        // Example: on a landscape screen isLandscape returns true, so the slot is built with
        // orientation 2; otherwise it keeps 1.
        int adOrientation = 1;

        // 2 横屏, 1 竖屏
        if (landscape) {
            adOrientation = 2;
            LogUtil.d("HORIZONTAL");
        } else {
            adOrientation = 1;
            LogUtil.d("VERTICAL: ");
        }


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adid)
                .setOrientation(adOrientation).build();
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(activity);
        // The listeners are rebuilt before each load, and the load below uses the new
        // mRewardVideoListener.
        initListeners();
        mTTAdNative.loadRewardVideoAd(adSlot, mRewardVideoListener);

    }

    /**
     * Builds the TTAdSdk config from the static appid and appname set by initcsj. Mediation is
     * turned on, and the SDK's debug output is turned off.
     */
    private static TTAdConfig buildConfig(Context activity) {
        return new TTAdConfig.Builder()
                .appId(appid)
                .appName(appname)
                .debug(false)
                .useMediation(true)
                .build();
    }

    /**
     * If no instance exists yet, it builds one through sdkInitialize, using the current static
     * mActivity and a listener that ignores both results. The lock and the second null check stop
     * two threads from both creating it.
     */
    public static dalverexSDK getInstance() {

        if (instance == null) {
            synchronized (dalverexSDK.class) {
                if (instance == null) {
                    sdkInitialize(mActivity, new OnInitListener() {
                        @Override
                        public void Faile() {
                        }

                        @Override
                        public void Success() {
                        }
                    });
                }
            }
        }
        return instance;
    }

    /**
     * Creates the TTAdSdk load listener and the show listener. The load listener shows the ad once
     * it is cached. The show listener maps close, error, skip and valid reward events onto
     * mrewardVideoCallback.
     */
    private void initListeners() {


        mRewardVideoListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.k("reward load fail: errCode: " + errCode + ", errMsg: " + errMsg);
                // On a load failure the caller gets VideoError, the loading dialog closes and a
                // toast is shown on mActivity.
                mrewardVideoCallback.VideoError();
                hideLoading();
                Toast.makeText(mActivity, "广告加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardVideoCached() {

            }


            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Storing the ad here matters because showRewardVideoAd, which the cached callback
                // calls first, reads this field. It returns without showing anything while the
                // field is still null.
                LogUtil.k("reward load success");
                mTTRewardVideoAd = ad;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                LogUtil.d("reward cached success 2");
                // The ad is shown as soon as it is cached. The field and the loading dialog are
                // updated after the show call.
                showRewardVideoAd(mActivity);
                mTTRewardVideoAd = ad;
                hideLoading();

            }
        };

        // onRewardVerify only logs on this path, so the game is rewarded through onRewardArrived,
        // and only when isRewardValid is true.
        mRewardVideoAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onAdClose() {
                LogUtil.k("reward close");
                mrewardVideoCallback.adClose();

            }

            @Override
            public void onVideoComplete() {
                LogUtil.k("reward onVideoComplete");

            }

            @Override
            public void onVideoError() {
                LogUtil.k("reward onVideoError");
                mrewardVideoCallback.VideoError();


            }

            @Override
            public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
                LogUtil.k("reward onRewardVerify");

            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle rewardBundle) {
                if (isRewardValid) {
                    mrewardVideoCallback.RewardArrived();
                    LogUtil.k("reward onRewardArrived");


                }
            }

            @Override
            public void onSkippedVideo() {
                mrewardVideoCallback.SkippedVideo();
                LogUtil.k("SkippedVideo");
            }
        };
    }

    /**
     * Handles the binding made in the constructor. On connect it takes the service and builds the
     * FloatView for mActivity; on disconnect it clears only mFloatViewService.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            LogUtil.k("init,成功连接服务");
            // The same binder is cast both to FloatViewService.FloatViewServiceBinder and to
            // OnFloatLintener. It must implement both, or a ClassCastException is thrown here.
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();

            onFloatLintener = (OnFloatLintener) service;
            LogUtil.k("init,成功连接服务" + onFloatLintener);


            LogUtil.k("dalverexSDK mFloatViewService==" + mFloatViewService);
            // Built with the static mActivity, so it belongs to whichever activity last passed
            // through sdkInitialize.
            floatView = new FloatView(mActivity, mFloatViewService);
            LogUtil.k("dalverexSDK floatView==" + floatView);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // onFloatLintener and floatView keep their values; only the service reference is
            // cleared.
            LogUtil.k("init,连接服务失败");
            mFloatViewService = null;
        }
    };

    /**
     * 初始化sdk
     *
     * @param activity 主activity
     */
    public static dalverexSDK sdkInitialize(Activity activity, OnInitListener initListener) {
        // Both statics are overwritten on every call, even when an instance already exists, so the
        // latest activity and listener win. Only the first call creates the instance; a later call
        // reports Success at once when the server init has succeeded, or runs that init again.
        mActivity = activity;
        monInitListener = initListener;

        if (instance == null) {
            synchronized (dalverexSDK.class) {
                if (instance == null) {
                    instance = new dalverexSDK(mActivity);
                }
            }
        } else if (dalverexUtil.getInstance().ifSdkInitialize) {
            initListener.Success();
        } else {
            instance.initData(activity);
        }
        return instance;


    }

    /**
     * Sets the show listener before showing, so every show event reaches mrewardVideoCallback.
     */
    private void showRewardVideoAd(Activity activity) {
        if (mTTRewardVideoAd == null) {
            return;
        }
        mTTRewardVideoAd.setRewardAdInteractionListener(mRewardVideoAdInteractionListener);
        mTTRewardVideoAd.showRewardVideoAd(activity);
    }


    /**
     * 登录
     *
     * @param activity        调用登录的activity
     * @param onLoginListener 登录监听
     */
    public void Login(Activity activity, final OnLoginListener onLoginListener) {
        LogUtil.d("Activity" + activity);
        LogUtil.d("onLoginListener: " + onLoginListener);


        // Passes the float listener, service and view as they are at this moment. Any of them is
        // null if the service has not connected yet.
        new LoginDialog(activity, onLoginListener, onFloatLintener, mFloatViewService, floatView);
    }


    /**
     * 登出回调
     */
    public void Logout(final Boolean checkfuction, OnLogOutListener onLogOutListener) {
        // Only stores the flag and listener in static fields. No logout happens in this method.
        mCheckfuction = checkfuction;
        mOnLogOutListener = onLogOutListener;


    }

    /**
     * 支付提示界面
     *
     * @param activity       调用支付的activity
     * @param product_name   物品名称
     * @param cpExtendinfo   透传参数
     * @param Goods_price    价格
     * @param onpayListener  支付监听
     */
    public void Payment(Activity activity, final String product_name,
                        final String cpExtendinfo, final String Goods_price,
                        final OnpayListener onpayListener) {

        // The payment dialog gets the product name, pass-through data and price unchanged,
        // together with the listener for the result.
        new Select_Payment_dialog(activity, product_name, cpExtendinfo, Goods_price,
                onpayListener);

    }


    /**
     * 角色选择
     *
     * @param roleid
     * @param rolename
     * @param zoneid
     * @param zonename
     * @param rolelevel
     * @param vipLevel
     * @param balance
     */
    public void SelectRole(String roleid, String rolename, String zoneid,
                           String zonename, String rolelevel, String vipLevel,
                           String balance) {

        // Hands all seven role values to dalverexUtil.chooseRole without changing them.
        dalverexUtil.getInstance().chooseRole(roleid, rolename, zoneid, zonename,
                rolelevel, vipLevel, balance);

    }

    /**
     * 切换账号
     */
    public void RoleLogin(Activity activity, String roleid, final OnLoginListener onLoginListener) {

        // Uses the LoginDialog constructor that takes a role id instead of the float view objects.
        new LoginDialog(activity, roleid, onLoginListener);
    }

    /**
     * 加载激励广告
     *
     * @param activity             调用的activity
     * @param rewardVideoCallback  广告回调
     */
    public void RewardAd(final Activity activity, RewardVideoCallback rewardVideoCallback) {
        mrewardVideoCallback = rewardVideoCallback;
        // An adChannel of "1" chooses the Tap path. Any other value, including a missing key (read
        // as ""), chooses CSJreadReward. Ads run only when adSwitch is "1"; otherwise a toast is
        // shown and the callback is not called.
        String adchannel = preferences.getString("adChannel", "");

        if ("1".equals(preferences.getString("adSwitch", ""))) {
            if ("1".equals(adchannel)) {
                TapAD_ready(activity);
            } else {
                CSJreadReward(activity);
            }
        } else {
            Toast.makeText(context, "广告未开启", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * 初始化穿山甲
     *
     * @param appid
     * @param appname
     * @param adid
     */
    public void initcsj(String appid, String appname, String adid) {
        // These are static fields, so a second call replaces the ids for every instance.
        dalverexSDK.appid = appid;
        dalverexSDK.appname = appname;
        dalverexSDK.adid = adid;

        // init must come before start. The start callback only logs on success and shows a toast
        // on failure, and no result reaches the game.
        TTAdSdk.init(this.context, buildConfig(this.context));

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LogUtil.k("TTAD_init_success: " + TTAdSdk.isInitSuccess());
            }

            @Override
            public void fail(int code, String msg) {
                Toast.makeText(mActivity, "广告初始化失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Connects the cached Tap ad's events to mrewardVideoCallback, then shows it on mActivity.
     * rewardAd must already be set by onRewardVideoCached.
     */
    private void TapshowRewardVideoAD() {
        rewardAd.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClose() {
                mrewardVideoCallback.adClose();
                LogUtil.d("TapAdClose");
            }

            @Override
            public void onVideoComplete() {
                LogUtil.d("TapAdcomplete");
            }

            @Override
            public void onVideoError() {
                mrewardVideoCallback.VideoError();
                LogUtil.d("TapAderror");
            }

            //奖励验证回调
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // On this path the reward reaches the game only through onRewardVerify with
                // rewardVerify true. The log line runs either way.
                if (rewardVerify) {
                    mrewardVideoCallback.RewardArrived();
                }
                LogUtil.d("RewardArrived");

            }

            @Override
            public void onSkippedVideo() {
                mrewardVideoCallback.SkippedVideo();
                LogUtil.d("TapSkippedVideo");
            }
        });

        rewardAd.showRewardVideoAd(mActivity);
    }

    /**
     * Shows the loading dialog and requests a Tap reward video for the stored space id. The
     * activity argument is not used; the static mActivity is used instead.
     */
    public void TapAD_ready(final Activity activity) {

        showLoading();
        TapAdNative tapAdNative = TapAdManager.get().createAdNative(mActivity);

        // Integer.parseInt throws NumberFormatException if withSpaceId is null (TapADinit never
        // called) or not a number. The loading dialog is already showing at that point.
        AdRequest mRewardVideoAdRequest = new AdRequest.Builder()
                .withSpaceId(Integer.parseInt(withSpaceId)) //广告位 id
                .build();

        tapAdNative.loadRewardVideoAd(mRewardVideoAdRequest, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error the loading dialog closes and a toast is shown.
                // mrewardVideoCallback is not told.
                LogUtil.d("loadRewardVideoAderror: " + code + "message:" + message);
                hideLoading();
                Toast.makeText(mActivity, "广告加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd rewardVideoAd) {
            }

            //广告缓存回调
            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {


                //关闭加载动画
                hideLoading();
                // The ad is stored before TapshowRewardVideoAD runs, because that method reads
                // rewardAd.
                rewardAd = ad;
                //展示 ad
                TapshowRewardVideoAD();


            }
        });

    }

    /**
     * MediaID must parse as a long or the builder call throws. withSpaceId is only stored here and
     * is parsed when an ad is requested.
     */
    public void TapADinit(String MediaID, String MediaName, String MediaKey,String gameChannel,String withSpaceId) {
        this.withSpaceId = withSpaceId;

        // The Tap ad client id comes from dalverexUtil, not from the Client_ID read in initSDK.
        TapAdConfig config = new TapAdConfig.Builder()
                .withMediaId(Long.parseLong(MediaID)) //TapTap 平台分配的 MediaID |必填
                .withMediaName(MediaName) //媒体名称(多联盟|必填)
                .withMediaKey(MediaKey) //TapTap 平台分配的 MediaKey |必填
                .withMediaVersion("1") //APP 版本号，使用 TapAd 的 APP 需要传此值 |非必填
                .withTapClientId(dalverexUtil.getInstance().Tap_Client_Id) //TapTap 平台分配的 ClientId（初始化 SDK 时使用的 ClientId） |必填
                .enableDebug(false) //是否打开 TapAd 调试日志，默认为关闭状态|必填
                .withGameChannel(gameChannel) //游戏渠道
                .withCustomController(new TapAdCustomController() {


                    // The permission checks below all return false, so the ad SDK is told not to
                    // use phone state, location, Wi-Fi state, external storage writes or the
                    // Android ID. The device values it gets come from these overrides, and the
                    // OAID comes from dalverexUtil.
                    @Override
                    public boolean isCanUsePhoneState() {
                        //是否可以使用手机信息权限
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        //imei
                        return "1";
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        //是否可以使用定位权限
                        return false;
                    }

                    @Override
                    public TapAdLocation getTapAdLocation() {
                        //地址
                        return new TapAdLocation(1.1111, 1.1111, 1.1111);
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        //是否可以使用网络状态权限
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        //是否可以使用写外部存储权限
                        return false;
                    }


                    @Override
                    public boolean isCanUseAndroidId() {
                        //androidid
                        return false;
                    }

                    @Override
                    public String getDevOaid() {
                        //oadid
                        return dalverexUtil.getInstance().OAID;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }


                    @Override
                    public CustomUser provideCustomUser() {
                        // Every ad request gets this same fixed user profile. No value here comes
                        // from the signed-in player.
                        return new CustomUser.Builder()
                                //用户真实年龄
                                .withRealAge(1)
                                //用户真实性别 0：男，1：女
                                .withRealSex(0)
                                //头像性别 0：男，1：女
                                .withAvatarSex(0)
                                //头像等级
                                .withAvatarLevel(0)
                                //新用户状态 1：新用户，0：非新用户
                                .withNewUserStatus(1)
                                //付费用户状态 0：非付费用户，1：付费用户
                                .withPayedUserStatus(0)
                                //是否完成新手任务 0：没完成，1：完成
                                .withBeginMissionFinished(1)
                                //付费道具金额
                                .withAvatarPayedToolCnt(1)
                                .build();
                    }
                })
                .build();
        /* 初始化SDK*/
        TapAdSdk.init(mActivity, config);
    }


    public void destroy() {
        // The service is stopped only if it was connected. The binding is released through the
        // context that made it. unbindService throws when the connection is not bound. That
        // exception is swallowed, which also skips hideFloatingView.
        try {
            if (mFloatViewService != null) {
                mActivity.stopService(new Intent(mActivity, FloatViewService.class));
            }
            context.unbindService(mServiceConnection);
            hideFloatingView();
        } catch (Exception e) {

        }
    }

    /* 隐藏悬浮按钮*/
    public void hideFloatingView() {
        // Hides the button but keeps the service, unlike destroyFloatingView.
        LogUtil.k("mFloatViewService hide====" + mFloatViewService);
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat();
        }
    }

    /* 彻底删除悬浮按钮*/
    public void destroyFloatingView() {
        LogUtil.k("mFloatViewService hide====" + mFloatViewService);
        // Same null check as hideFloatingView, but it asks the service to remove the float view
        // for good.
        if (mFloatViewService != null) {

            mFloatViewService.destroyFloat();
        }
    }


    /* sdk初始化 */
    public void initSDK(Context activity) {

        // commit writes synchronously, so the values below are saved before the next read.
        preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        preferences.edit().putString("sdkversion", "1.5.7").commit();

        // A key that was never saved reads back as "". On first launch ifAuth is therefore set to
        // "1", and an existing value is kept.
        if ("".equals(preferences.getString("ifAuth", ""))) {
            Log.i("game_sdk", "初始化防沉迷默认设置");
            preferences.edit().putString("ifAuth", "1").commit();
        }

        // Example: on first launch ifdebug reads "", is saved as "1", and the check below sets
        // LogUtil.isDebug to true. Any stored value other than "1" turns logging off.
        if ("".equals(preferences.getString("ifdebug", ""))) {
            preferences.edit().putString("ifdebug", "1").commit();
        }
        if ("1".equals(preferences.getString("ifdebug", ""))) {
            LogUtil.isDebug = true;
            Log.i("game_sdk", "日志开启");
        } else {
            LogUtil.isDebug = false;
            Log.i("game_sdk", "日志关闭");
        }

        // Runs before the lines below, which use dalverexUtil for the MAC address and the OAID.
        dalverexUtil.uInitialize(activity);


        // Opens the same preferences file again, this time through the static mActivity.
        preferences = mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);

        // The TapTap client id is looked up by the resource name "tap_client_id". Only the
        // TapLoginHelper.init call below is inside the try.
        Client_ID = activity.getResources().getString(MResource.getIdByName(activity, "string", "tap_client_id"));

        try {
            Log.i("game_sdk", "Client_ID: " + Client_ID);
            TapLoginHelper.init(activity, Client_ID);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("game_sdk", "taptapInitOnly: Exception:" + e);
        }


        // Must come after preferences is assigned, because checkTaplogin writes FIRST_START into
        // it.
        checkTaplogin();
        macAddress = dalverexUtil.getMacAddress(activity);
        LogUtil.k("macaddress:" + macAddress);


        // initData, the server init, starts only after the OAID step reports finish.
        dalverexUtil.getInstance().initoaid(activity, new dalverexUtil.InitListener() {
            @Override
            public void finish() {
                initData(activity);
            }
        });

    }

    /**
     * Saves FIRST_START as true when TapLoginHelper has no current access token and false
     * otherwise, and returns the same value. Being static, it needs preferences to be set already,
     * which initSDK does.
     */
    public static boolean checkTaplogin() {

        LogUtil.d("getCurrentAccessToken():" + TapLoginHelper.getCurrentAccessToken());

        if (TapLoginHelper.getCurrentAccessToken() == null) {
            LogUtil.d("checkTaplogin: First");
            preferences.edit().putBoolean("FIRST_START", true).apply();
            return true;
        } else {
            LogUtil.d("checkTaplogin: Second");
            preferences.edit().putBoolean("FIRST_START", false).apply();
            return false;
        }


    }

    /**
     * Runs the server init on a new thread and returns at once. Results reach monInitListener
     * through the callbacks. sdkInitialize also calls this again when an existing instance has not
     * yet initialized.
     */
    public void initData(Context activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: try 1 fails and sets status 2, so tryCount becomes 1. Try 2 succeeds
                // and sets status 1, and the loop breaks. If all three tries fail, the final toast
                // is posted once and the thread ends.
                int tryCount = 0;
                int maxTryCount = 3;
                // 初始化失败时最多重试 maxTryCount 次
                while (tryCount < maxTryCount) {

                    // Reset before each attempt so the polling loop below waits for this attempt's
                    // result, not the previous one's.
                    dalverexUtil.getInstance().ifSdkInitialize = false;
                    dalverexUtil.getInstance().sdkInitializeStatus = 0;
                    // InitSdk must eventually call Faile or Success. Each one sets
                    // sdkInitializeStatus to 2 or 1, and until then the polling loop below keeps
                    // waiting.
                    dalverexUtil.getInstance().InitSdk(
                            activity,
                            new OnInitListener() {

                                @Override
                                public void Faile() {
                                    // Each failed attempt calls monInitListener.Faile and shows a
                                    // toast, so three failures give three Faile calls in addition
                                    // to the final toast.
                                    monInitListener.Faile();
                                    LogUtil.k("gameSDK-initEd失败");
                                    Toast.makeText(activity, "gameSdk初始化失败", Toast.LENGTH_LONG)
                                            .show();

                                    dalverexUtil.getInstance().ifSdkInitialize = false;
                                    dalverexUtil.getInstance().sdkInitializeStatus = 2;

                                }

                                @Override
                                public void Success() {
                                    monInitListener.Success();
                                    LogUtil.k("gameSDK-initEd更新");


                                    // ifSdkInitialize set to true is what makes the retry loop
                                    // break and makes later sdkInitialize calls report Success at
                                    // once.
                                    dalverexUtil.getInstance().ifSdkInitialize = true;
                                    dalverexUtil.getInstance().sdkInitializeStatus = 1;

                                    // After 3 seconds the Tracking SDK starts, but only when
                                    // dalverexUtil has a non-empty ryAppKey. The channel id is
                                    // always "_default_".
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                Thread.sleep(3 * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            if (!dalverexUtil.getInstance().ryAppKey.equals("")) {

                                                InitParameters initParameters = new InitParameters();
                                                initParameters.appKey = dalverexUtil.getInstance().ryAppKey;
                                                initParameters.channelId = "_default_";
                                                Tracking.initWithKeyAndChannelId(mActivity.getApplication(), initParameters);
                                            }


                                        }
                                    }).start();

                                    // Waits 5 seconds, which is 2 seconds after the Tracking init
                                    // above, before reading the device id.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                Thread.sleep(5 * 1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            // deviceId keeps its previous value when Tracking
                                            // returns an empty string.
                                            if (!Tracking.getDeviceId().equals("")) {
                                                deviceId = Tracking.getDeviceId();
                                                Log.d(TAG, "getDeviceId: "+deviceId);
                                            }


                                        }
                                    }).start();


                                }
                            });

                    // 等待初始化回调
                    while (dalverexUtil.getInstance().sdkInitializeStatus == 0) {
                        // Polls every 200 ms. Exceptions, including interruption, are ignored, so
                        // the wait continues.
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                    }

                    // The next attempt starts as soon as the previous one fails; there is no delay
                    // between attempts.
                    if (dalverexUtil.getInstance().ifSdkInitialize) {
                        break;
                    } else {
                        tryCount = tryCount + 1;

                        if (tryCount == maxTryCount) {
                            // This worker thread has no Looper, and Toast needs one, so the toast
                            // is shown on the main thread and this thread ends after the last
                            // failure.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "gameSdk初始化失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * 加载动画
     */
    protected void showLoading() {
        // Any existing dialog is dismissed and replaced, so at most one loading dialog from this
        // object is showing. It is built on mActivity and cannot be cancelled by the user.
        if (mmLoading == null)
            mmLoading = new MMLoading.Builder(mActivity).setCancelable(false).setCancelOutside(false).create();
        else {
            mmLoading.dismiss();
            mmLoading = new MMLoading.Builder(mActivity).setCancelable(false).setCancelOutside(false).create();
        }
        mmLoading.show();
    }

    /**
     * 关闭动画
     */
    protected void hideLoading() {
        // Safe to call when nothing is showing; it does nothing in that case.
        if (mmLoading != null) {
            if (mmLoading.isShowing()) { // 关闭动画
                mmLoading.dismiss();
            }
        }
    }


    public void onResume() {
        LogUtil.k("sdk onResume");
    }


    public void onStop() {
        LogUtil.k("sdk onStop() onFloatLintener==" + onFloatLintener);
    }


    /**
     * Clears the shared instance first, so the next getInstance or sdkInitialize call builds a
     * fresh object and runs init again.
     */
    public void onDestroy() {
        LogUtil.k("onDestroy");

        instance = null;
        dalverexUtil.getInstance().clean();

        // destroy calls hideFloatingView again, but only when unbinding does not throw.
        hideFloatingView();
        destroy();

        // The mediation manager is destroyed only when a TTAdSdk reward ad was loaded and it
        // returns a manager.
        if (mTTRewardVideoAd != null && mTTRewardVideoAd.getMediationManager() != null) {
            mTTRewardVideoAd.getMediationManager().destroy();
        }


        // This reads ryAppKey from preferences, while initialization checked dalverexUtil's ryAppKey
        // field.
        if (!preferences.getString("ryAppKey", "").equals("")) {
            Tracking.exitSdk();
        }

    }


    public void onPause() {
    }

    /**
     * Starts an activity for the given URL using an intent that has data but no action. Any
     * exception, such as a malformed URL or no activity to handle it, is caught and printed, and
     * nothing else happens.
     */
    public void jumpToTap(String url) {
        Intent intent = new Intent();
        try {
            Log.d(TAG, "jumpToTap: " + mActivity);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
