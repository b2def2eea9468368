package com.dalnotor.h5game.http

import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback
import java.io.IOException
import java.lang.reflect.ParameterizedType
import okhttp3.Interceptor

/** An answer that is not 2xx becomes a failed call, so callbacks get onError and never parse an error page. */
class HandleErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            // Closed before throwing, because the failed call never hands this body on to be
            // closed.
            response.close()
            throw IOException("HTTP ${response.code}")
        }
        return response
    }
}

/** The game API's answer. */
class LzyResponse<T>(val code: Int, val msg: String?, val data: T)

/** Gson parses the body into the subclass's type argument. */
abstract class JsonCallback<T> : AbsCallback<T>() {
    override fun convertResponse(response: okhttp3.Response): T {
        // Needs a direct subclass with a concrete type argument, as object :
        // JsonCallback<LzyResponse<String>>; otherwise the cast throws.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return Gson().fromJson(response.body!!.charStream(), type)
    }
}
