package com.dalnotor.h5game

import android.os.Looper
import com.dalnotor.h5game.http.HandleErrorInterceptor
import com.dalnotor.toutiaowxgz.R
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.lzy.okgo.OkGo
import java.net.URLEncoder
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val GAME_URL = "https://h5.gamehost.example/#/play"

/** Starts the app's start activity and returns its BridgeWebView. */
fun startGame(): BridgeWebView =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().requireViewById(R.id.webView)

val BridgeWebView.lastUrl: String? get() = shadowOf(this).lastLoadedUrl

/** The page calls a native handler through the bridge; returns the reply, or null when none came. */
fun BridgeWebView.page(handler: String, data: String): String? {
    // Clears lastUrl, so the reply read below comes from this call, not an earlier one.
    loadUrl("about:blank")
    // Callback id 7 is fixed; the handler's answer comes back as JsBridge.reply.
    shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, "jsbridge://call/$handler?id=7&data=" + URLEncoder.encode(data, "UTF-8"))
    return reply(lastUrl!!, "JsBridge.reply(")?.getString(1)
}

/** The arguments of the bridge's JavaScript call in [url], or null when [url] is no such call. */
fun reply(url: String, call: String): JSONArray? =
    if (url.startsWith("javascript:$call")) JSONArray("[" + url.substringAfter("(").dropLast(1) + "]") else null

fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Runs the main looper until [done] holds, while OkGo's calls finish on their own threads. */
fun idleUntil(done: () -> Boolean) {
    repeat(200) {
        idle()
        if (done()) return
        // Up to 200 rounds of 20 ms, about four seconds, before failing.
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** Gives OkGo a client that sends the game's requests to [server], the URLs in the code unchanged. */
fun routeTo(server: MockWebServer) {
    OkGo.getInstance().setOkHttpClient(OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.addInterceptor(HandleErrorInterceptor()).build())
}
