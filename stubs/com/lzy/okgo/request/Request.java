// Stand-in for OkGo's GET and POST requests: sent with okhttp3 on OkGo's client, converted off the
// main thread, and the callback's onSuccess or onError run on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

public class Request<T> {
    private final String method;
    private final String url;
    private final HttpHeaders headers = new HttpHeaders();
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Request<T> headers(HttpHeaders headers) {
        this.headers.putAll(headers);
        return this;
    }

    public Request<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Unlike OkGo, which also calls the callback's onStart before the request and onFinish after
     * it, this stub only ever calls onSuccess or onError.
     */
    public void execute(AbsCallback<T> callback) {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (method.equals("GET")) httpUrl.addQueryParameter(p.getKey(), p.getValue());
            else form.add(p.getKey(), p.getValue());
        }
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(httpUrl.build())
                .method(method, method.equals("GET") ? null : form.build());
        HttpHeaders all = new HttpHeaders();
        all.putAll(OkGo.getInstance().getCommonHeaders());
        all.putAll(headers);
        for (Map.Entry<String, String> h : all.entrySet()) request.header(h.getKey(), h.getValue());
        Handler main = new Handler(Looper.getMainLooper());
        OkGo.getInstance().getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (response) {
                    T body = callback.convertResponse(response);
                    main.post(() -> callback.onSuccess(new Response<>(body)));
                } catch (Throwable e) {
                    onFailure(call, new IOException(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is dropped, so the error Response holds only a null body,
                // whereas OkGo's error Response also carries the exception.
                main.post(() -> callback.onError(new Response<>(null)));
            }
        });
    }
}
