/*
 * Bound service that holds the one FloatView currently shown and lets clients show, hide or
 * destroy it. A client binds, casts the returned binder to FloatViewServiceBinder and calls
 * getService to reach these methods.
 */
package com.dalverex.Jp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.ui.FloatView;
import com.dalverex.Jp.utils.LogUtil;

/**
 * 悬浮按钮服务, 保存当前显示的 FloatView
 */
public class FloatViewService extends Service {

    private final FloatViewServiceBinder binder = new FloatViewServiceBinder();
    private FloatView mFloatView;

    public class FloatViewServiceBinder extends Binder implements OnFloatLintener {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Any view held before is replaced without being hidden or destroyed.
     */
    public void showFloat(FloatView floatView) {
        LogUtil.k("FloatViewService showFloat");
        mFloatView = floatView;
        mFloatView.show();
    }

    public void hideFloat() {
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    /**
     * Clearing the reference makes later hideFloat and destroyFloat calls do nothing until
     * showFloat runs again.
     */
    public void destroyFloat() {
        if (mFloatView != null) {
            mFloatView.destroy();
            mFloatView = null;
        }
    }
}
