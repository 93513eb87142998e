/*
 * Payment result callback; Select_Payment_dialog calls it on the main thread with the server
 * message.
 */
package com.dalverex.Jp.Listeners;

/**
 * 支付回调
 */
public interface OnpayListener {
    void success(String msg);

    void failed(String msg);
}
