/*
 * Logout callback; Float_Dialog calls it with code "101" and a message after logging out.
 */
package com.dalverex.Jp.Listeners;

/**
 * 登出回调
 */
public interface OnLogOutListener {
    void click(String code, String msg);
}
