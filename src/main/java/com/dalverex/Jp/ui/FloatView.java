/*
 * Shows a floating logo in its own window attached to the activity window. The user can drag it,
 * it snaps to the left or right screen edge on release, and a tap opens Float_Dialog. mWmParams is
 * the shared state: touch handling, configuration changes and the hide handler each edit it and
 * push it with updateViewLayout. After a release or the first show, a Timer task posts HIDE_LOGO
 * messages to mTimerHandler, which dims the window and swaps in an edge-facing image; any touch
 * cancels that task. destroy() removes the window and stops the timer and queued messages.
 */
package com.dalverex.Jp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FrameLayout implements View.OnTouchListener {
    /**
     * DELAY is the repeat period and DELAY_HIDE the first delay of the hide task, both in
     * milliseconds.
     */
    private final static long DELAY = 3000;
    private final static long DELAY_HIDE = 8000; //8s后隐藏

    /**
     * Message codes for mTimerHandler; HANDLER_TYPE_HIDE_LOGO is posted both by hide() and by the
     * timer task.
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;
    private Context mContext;
    private FrameLayout mFlFloatLogo;
    private ImageView mIvFloatLogo;
    private LinearLayout mLlFloatMenu;
    private FrameLayout mFmlayout;
    private TextView mTvAccount;
    private Timer mTimer;
    private TimerTask mTimerTask;

    private int mScreenWidth;
    private int mScreenHeight;

    private float mTouchStartX;
    private float mTouchStartY;

    /**
     * Set by timerForHide and cleared by the first HIDE_LOGO message that acts on it. The 3 s
     * repeats after the first dim therefore do nothing until the next touch release or first show.
     */
    private boolean mCanHide;
    /**
     * Static, so it is shared by all instances; each construction through the two-argument
     * constructor replaces it and floatViewService.
     */
    private static Activity mActivity;
    /**
     * True until the first show() that makes the view visible; only that call restores full
     * opacity and starts the hide timer.
     */
    private boolean mShowLoader = true;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private static FloatViewService floatViewService;
    private SharedPreferences preferences;

    private boolean mDraging;//是否在拖动
    /**
     * Edge the logo last snapped to; set on touch release and read when dimming and on rotation.
     */
    private boolean mIsRight;


    public FloatView(Context context) {
        super(context);

    }

    /**
     * Construction adds the window at once through init, so the view is attached to the window
     * manager by the time this returns.
     */
    public FloatView(Activity cxt, FloatViewService floatViewService) {
        super(cxt);
        this.floatViewService = floatViewService;
        LogUtil.k("FloatView floatViewService ==" + this.floatViewService);
        mActivity = cxt;
        init(cxt);
    }

    private View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(mContext, "layout", "u_widget_float_view"), null);
        mFlFloatLogo = view.findViewById(MResource.getIdByName(mContext, "id", "u_float_view"));
        mIvFloatLogo = view.findViewById(MResource.getIdByName(mContext, "id", "u_float_view_icon_imageView"));
        preferences = mContext.getSharedPreferences("LoginMemory",
                Context.MODE_PRIVATE);

        view.setOnTouchListener(this);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter();
            }
        });
        // Measuring with UNSPECIFIED specs gives the inflated view its natural size before it is
        // added.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    private void init(Activity cxt) {
        mContext = cxt;

        mWindowManager = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);

        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
        LogUtil.k("DisplayMetrics.toString=" + outMetrics.toString());

        mWmParams = new WindowManager.LayoutParams();
        //设置图片格式，效果为背景透明
        mWmParams.format = PixelFormat.RGBA_8888;

        // NOT_TOUCH_MODAL passes touches outside the logo on to the windows behind it, and
        // NOT_FOCUSABLE keeps key input with the activity.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //调整悬浮窗显示的停靠位置为左侧置顶
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        // The display height replaces mScreenHeight. y starts at its midpoint, e.g. 540 on a
        // 1080-pixel-high display.
        mScreenHeight = defaultDisplay.getHeight();

        //设置悬浮窗口长宽数据
        mWmParams.x = 0;

        mWmParams.y = mScreenHeight / 2;

        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // An attached-dialog window is added against the activity window's token, taken from its
        // decor view on the next statement but one.
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;


        mWmParams.token = cxt.getWindow().getDecorView().getWindowToken();

        View view = createView(cxt);
        addView(view);

        // The FloatView itself, wrapping the inflated layout, becomes the root of the floating
        // window.
        mWindowManager.addView(this, mWmParams);

        mTimer = new Timer();

        // init ends hidden. hide() can already use mTimerHandler, because field initializers run
        // before the constructor body that calls init.
        hide();
    }

    private void openUserCenter() {
        new Float_Dialog(mActivity);
    }

    /**
     * Aligns the icon and its container to the given edge; only the left case also clears the
     * icon's margins.
     */
    private void refreshFloatMenu(boolean isRight) {
        int flgravity = Gravity.LEFT;
        if (isRight) {
            FrameLayout.LayoutParams flLp = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();

            flLp.gravity = Gravity.RIGHT;
            mIvFloatLogo.setLayoutParams(flLp);
            mIvFloatLogo.setScaleType(ImageView.ScaleType.FIT_END);
            flgravity = Gravity.RIGHT;

        } else {
            FrameLayout.LayoutParams flLp = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
            flLp.setMargins(0, 0, 0, 0);
            flLp.gravity = Gravity.LEFT;
            mIvFloatLogo.setLayoutParams(flLp);
            mIvFloatLogo.setScaleType(ImageView.ScaleType.FIT_START);
            flgravity = Gravity.LEFT;
        }

        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) mFlFloatLogo.getLayoutParams();
        layoutParams2.gravity = flgravity;
        mFlFloatLogo.setLayoutParams(layoutParams2);
    }

    /*移除悬浮窗口*/
    private void removeFloatView() {
        // Removal errors, such as when the view is no longer attached, are printed and ignored so
        // that destroy() goes on.
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 8S后隐藏，之后每3S重复
     */
    private void timerForHide() {
        mCanHide = true;
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
                ;
            }
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so the view changes are handed to the handler
                // instead of being made here.
                Message obtainMessage = mTimerHandler.obtainMessage();
                obtainMessage.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(obtainMessage);
            }
        };
        if (mCanHide) {
            mTimer.schedule(mTimerTask, DELAY_HIDE, DELAY);
        }
    }

    /**
     * Created with no Looper argument, this Handler runs its messages on the thread that builds
     * the FloatView.
     */
    final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 处理延时隐藏的消息
                case HANDLER_TYPE_HIDE_LOGO:
                    if (mCanHide) {
                        mCanHide = false;
                        // Dimming swaps in the left or right image for the current edge, sets
                        // alpha 0.7 and realigns the icon to that edge.
                        setRightImage(mIvFloatLogo, mIsRight);

                        mWmParams.alpha = 0.7f;
                        mWindowManager.updateViewLayout(FloatView.this, mWmParams);

                        refreshFloatMenu(mIsRight);
                    }
                    break;
                case HANDLER_TYPE_CANCEL_ANIM:
                    mShowLoader = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void destroy() {
        // hide() itself queues a HIDE_LOGO message. The removeMessages call at the end drops it,
        // so the handler cannot call updateViewLayout after the view has left the window manager.
        hide();
        removeFloatView();
        removeTimerTask();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        } catch (Exception e) {
            ;
        }

    }

    public void hide() {
        LogUtil.k("FloatView hide");
        // Hiding only sets GONE and leaves the window added. The queued HIDE_LOGO dims it only
        // while mCanHide is set, and the pending hide task is cancelled afterwards.
        setVisibility(GONE);
        Message obtainMessage = mTimerHandler.obtainMessage();
        obtainMessage.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(obtainMessage);
        removeTimerTask();
    }

    /**
     * 旋转屏幕
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Width and height are re-read for the new orientation. A logo on the right edge moves to
        // the new width so it stays on that edge, e.g. x becomes 1920 after turning a 1080-wide
        // portrait screen to landscape, while a left logo and y are kept. Other orientation values
        // leave the params as they were.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics outMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);

        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
        int x = mWmParams.x;
        int y = mWmParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (!mIsRight) {
                    mWmParams.x = x;
                } else {
                    mWmParams.x = mScreenWidth;
                }
                mWmParams.y = y;
            }
            break;
            case Configuration.ORIENTATION_PORTRAIT: {
                if (!mIsRight) {
                    mWmParams.x = x;
                } else {
                    mWmParams.x = mScreenWidth;
                }
                mWmParams.y = y;
            }
            break;
        }
        mWindowManager.updateViewLayout(FloatView.this, mWmParams);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event cancels the pending hide task and restores the normal logo, so the
        // logo stays undimmed while it is touched.
        removeTimerTask();
        setImage(mIvFloatLogo);
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press point inside the view, kept as the offset between the finger and the
                // view's top-left corner.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();

                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);


                mDraging = false;

                break;
            case MotionEvent.ACTION_MOVE:
                float oldX = event.getX();
                float oldY = event.getY();

                // A move counts as a drag only once both axes differ from the press point by more
                // than 3 pixels; a move along one axis alone does not drag.
                if (Math.abs(mTouchStartX - oldX) > 3 && Math.abs(mTouchStartY - oldY) > 3) {
                    mDraging = true;
                    // Screen position minus the press offset keeps the same point of the logo
                    // under the finger, e.g. rawX 500 with an offset of 20 puts x at 480.
                    mWmParams.x = (int) (rawX - mTouchStartX);
                    mWmParams.y = (int) (rawY - mTouchStartY);

                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int x = mWmParams.x;

                // Snaps to the nearer half. On a 1080-pixel-wide screen the half is 540, so x 600
                // moves to 1080 on the right and x 300 moves to 0 on the left.
                int halfWidth = mScreenWidth / 2;
                if (x >= halfWidth) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                } else if (x < halfWidth) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }

                setImage(mIvFloatLogo);
                refreshFloatMenu(mIsRight);
                // Release restarts the hide countdown: the first dim comes 8 s later.
                timerForHide();
                mWindowManager.updateViewLayout(this, mWmParams);
                mTouchStartX = mTouchStartY = 0;

                break;

        }

        // During a drag the view's own touch handling is skipped, so only taps reach the click
        // listener.
        return mDraging;
    }


    public void setImage(ImageView ivFloatLogo) {
        ivFloatLogo.setImageResource(MResource.getIdByName(mActivity, "drawable", "iiu_float_logo"));
    }

    public void setListImage(TextView tv, String textColor, String backgroundId) {
        throw null;
    }

    public void setRightImage(ImageView ivFloatLogo, boolean isRight) {
        // Picks the right or left drawable by the edge flag, unlike setImage, which always uses
        // the normal logo.
        ivFloatLogo.setImageResource(MResource.getIdByName(mContext, "drawable", isRight ? "iiu_float_right" : "iiu_float_left"));
    }

    public void show() {
        try {
            // Only a change from hidden to visible does more than reset the image.
            if (getVisibility() != View.VISIBLE) {
                setVisibility(VISIBLE);

                if (mShowLoader) {
                    LogUtil.k("FloatView Show");
                    mWmParams.alpha = 1.0f;
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    timerForHide();
                    mShowLoader = false;
                }
            }
            setImage(mIvFloatLogo);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.k("updateViewLayout异常");
        }
    }

}
