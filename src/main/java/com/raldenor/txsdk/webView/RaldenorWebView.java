/*
 * Has only the (Context, AttributeSet) constructor, the one that layout inflation calls. The tests
 * read the txApp JavaScript interface and the last loaded URL from it.
 */
package com.raldenor.txsdk.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 游戏WebView: 打开JS(txApp桥需要)和DOM存储，页面在本View内加载
 */
public class RaldenorWebView extends WebView {

    public RaldenorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
