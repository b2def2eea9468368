// Stand-in for OkGo's HttpHeaders: header names and values in order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {
    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        put(key, value);
    }
}
