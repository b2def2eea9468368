// Stand-in for the JsBridge library (not served here): receives a reply.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
