/*
 * Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge, not served here). Messages travel
 * as in a WebView: the page navigates to the bridge's scheme, and the native side runs JavaScript.
 *   page calls a handler:   jsbridge://call/<handler>?id=<callbackId>&data=<url-encoded data>
 *   native replies:         javascript:JsBridge.reply("<callbackId>","<data>")
 *   native calls the page:  javascript:JsBridge.call("<handler>","<callbackId>","<data>")
 *   page replies:           jsbridge://reply/<callbackId>?data=<url-encoded data>
 * Quoted values are JSON strings.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class BridgeWebView extends WebView {
    static final String SCHEME = "jsbridge://";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private int lastId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "native_" + ++lastId;
        callbacks.put(id, callback);
        loadUrl("javascript:JsBridge.call(" + quote(name) + "," + quote(id) + "," + quote(data) + ")");
    }

    void handleMessage(String url) {
        Uri uri = Uri.parse(url);
        String data = uri.getQueryParameter("data");
        String target = uri.getLastPathSegment();
        if ("reply".equals(uri.getHost())) {
            CallBackFunction callback = callbacks.remove(target);
            if (callback != null) callback.onCallBack(data);
        } else if ("call".equals(uri.getHost()) && handlers.containsKey(target)) {
            String id = uri.getQueryParameter("id");
            handlers.get(target).handler(data, reply ->
                    loadUrl("javascript:JsBridge.reply(" + quote(id) + "," + quote(reply) + ")"));
        }
    }

    private static String quote(String s) {
        return JSONObject.quote(s == null ? "" : s);
    }
}
