// Stand-in for the OkGo HTTP library (com.lzy.okgo, not served here): requests go out through okhttp3.
package com.lzy.okgo;

import android.app.Application;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.Request;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();
    private OkHttpClient client = new OkHttpClient();
    private HttpHeaders commonHeaders = new HttpHeaders();

    public static OkGo getInstance() { return instance; }

    /** Starts afresh: no common headers. */
    public OkGo init(Application app) {
        commonHeaders = new HttpHeaders();
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() { return client; }

    public HttpHeaders getCommonHeaders() { return commonHeaders; }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    public static <T> Request<T> get(String url) { return new Request<>("GET", url); }

    public static <T> Request<T> post(String url) { return new Request<>("POST", url); }
}
