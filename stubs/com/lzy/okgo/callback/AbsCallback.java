// Stand-in for OkGo's callback: converts the okhttp3 response, then gets onSuccess or onError.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    /** Runs off the main thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
