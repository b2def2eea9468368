// Stand-in for the JsBridge library (not served here): takes the bridge's own URLs (see BridgeWebView).
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeWebView.SCHEME)) {
            webView.handleMessage(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
