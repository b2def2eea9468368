// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge, not served here): a native handler the page calls.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
