/*
 * Shows one page at a time inside the frame view. switchFragment maps a name to a fragment,
 * replaces the frame's content through the SDK activity's fragment manager and makes the frame
 * visible. clearFragment removes the current page and hides the frame. The frame field must be set
 * before either call.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * 在 fragmeLayout 中显示页面
 */
public class FragmentManager {
    private static final FragmentManager ins = new FragmentManager();
    public FrameLayout frame;
    private Fragment current;

    public static FragmentManager getIns() {
        return ins;
    }

    public void switchFragment(String name) {
        switchFragment(name, "");
    }

    public void switchFragment(String name, String params) {
        Fragment fragment = null;
        if (FragmentClassName.XIEYI.equals(name)) {
            fragment = RaldenorXieyiFragment.newInstance(params);
        }
        // An unknown name does nothing, so the frame and the current page stay as they were.
        if (fragment == null) return;
        RaldenorSDK.ins().getActivity().getFragmentManager().beginTransaction()
                .replace(frame.getId(), fragment).commitAllowingStateLoss();
        current = fragment;
        frame.setVisibility(View.VISIBLE);
    }

    public void clearFragment() {
        if (current != null) {
            RaldenorSDK.ins().getActivity().getFragmentManager().beginTransaction()
                    .remove(current).commitAllowingStateLoss();
            current = null;
        }
        frame.setVisibility(View.GONE);
    }
}
