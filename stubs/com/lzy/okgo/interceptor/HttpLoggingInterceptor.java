// Stand-in for OkGo's logging interceptor: hands on to okhttp3's, logging at the colour level under the tag.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;
import okhttp3.Interceptor;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;
    private final okhttp3.logging.HttpLoggingInterceptor inner;

    public HttpLoggingInterceptor(String tag) {
        Logger logger = Logger.getLogger(tag);
        inner = new okhttp3.logging.HttpLoggingInterceptor(message -> logger.log(colorLevel, message));
    }

    public void setPrintLevel(Level level) {
        inner.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        return inner.intercept(chain);
    }
}
