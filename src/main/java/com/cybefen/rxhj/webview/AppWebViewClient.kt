package com.cybefen.rxhj.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.dalnotor.h5game.task.ReportPurchaseEventTimer
import com.dalnotor.h5game.util.showToast
import com.dalnotor.toutiaowxgz.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import java.util.regex.Pattern

class AppWebViewClient(private val context: Context, private val headers: HashMap<String, String>?, private val reg: String?, private val webView: BridgeWebView) : BridgeWebViewClient(webView) {
    private val TAG = "AppWebViewClient"
    var orderNo = ""
    var token = ""

    private var purchaseEventTimer: ReportPurchaseEventTimer? = null

    /**
     * Returns true when the URL is handled here, so the WebView never loads it itself; any other
     * URL falls through to the bridge client.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith("https://wx.tenpay.com") || url.startsWith("http://wx.tenpay.com")
                || url.startsWith("alipays:") || url.startsWith("alipay")) {
            // The bridge callback runs asynchronously, after the Alipay timer below is built, so
            // the token goes straight into the shared Authorization header that its polls send.
            webView.callHandler("getUBearer", "", CallBackFunction {
                token = Gson().fromJson(it, Auth::class.java).token
                OkGo.getInstance().addCommonHeaders(HttpHeaders("Authorization", token))
            })
        }

        if (url.startsWith("https://wx.tenpay.com") || url.startsWith("http://wx.tenpay.com")) {
            // The WebView does not load the tenpay page; it is fetched with a fixed Referer plus
            // the caller's headers, and only its body is searched.
            OkGo.get<String>(url).headers("Referer", "https://pt.example/mobile.php/?s=Game/open_game/game_id/")
                    .headers(hashHeadersToHttpHeaders(headers))
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            response?.body()?.apply {
                                val matcher = Pattern.compile("weixin://[\\w\\/\\?\\%\\&\\=]+").matcher(this)
                                if (matcher.find()) {
                                    startWxByUrl(matcher.group())
                                    // A missing WeChat app only produces a toast inside
                                    // startWxByUrl, so the dialog is closed even then.
                                    closePayJsDialog()
                                }
                            }
                        }
                    })

        } else if (url.startsWith("weixin://wap/pay?")) {
            startWxByUrl(url)
            closePayJsDialog()
        } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            // The dialog is closed and the timer started only if startActivity returned; any
            // exception shows the not-installed toast instead.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                closePayJsDialog()
                startReportPurchaseEvent()
            } catch (e: Exception) {
                showToast(context, "未安装支付宝，请安装后尝试")
            }
        } else if (url.startsWith("https://m.facebook.com/v6.0/dialog/oauth")) {
            // The OAuth URL is only printed, and returning true keeps the WebView from opening it.
            println("url = $url")
        } else {
            return super.shouldOverrideUrlLoading(view, url)
        }
        return true
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        Log.e(TAG, "errorCode:" + errorCode + " description:" +
                description + " failingUrl:" + failingUrl)
        view.loadUrl("about:blank")// 避免出现默认的错误界面
        // The error views are looked up in the WebView's parent and asserted non-null, so that
        // layout must contain errorLayout and retry.
        val errorHolder = view.parent as View
        val errorLayout = errorHolder.findViewById<View>(R.id.errorLayout)!!
        val btnRetry = errorLayout.findViewById<View>(R.id.retry)!!
        errorLayout.visibility = View.VISIBLE
        // Each error replaces the listener, so Retry reloads the most recent failing URL.
        btnRetry.setOnClickListener {
            view.loadUrl(failingUrl)
            errorLayout.visibility = View.GONE
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // 证书校验失败时拒绝加载
        handler?.cancel()
    }

    /**
     * 启动微信
     */
    private fun startWxByUrl(wxUrl: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(wxUrl)
            context.startActivity(intent)
            startReportPurchaseEvent()
        } catch (e: ActivityNotFoundException) {
            showToast(context, "未安装微信，请安装后尝试")
        }
    }


    /**
     * A null map gives an empty HttpHeaders, so the tenpay request still carries the Referer.
     */
    private fun hashHeadersToHttpHeaders(hashHeaders: HashMap<String, String>?): HttpHeaders {
        val headers = HttpHeaders()
        if (hashHeaders != null) {
            for (h in hashHeaders) {
                headers.put(h.key, h.value)
            }
        }
        return headers
    }

    /**
     * 给h5发送关闭支付窗口的消息
     */
    private fun closePayJsDialog() {
        // The bridge reply is ignored.
        webView.callHandler("finishConnect", "", CallBackFunction {})
    }

    /**
     * 启动支付事件定时上报计时器
     */
    private fun startReportPurchaseEvent() {
        // Canceling first keeps at most one timer running; the new one receives orderNo and token
        // as they are now, and later reassignments do not reach it.
        purchaseEventTimer?.cancel()
        purchaseEventTimer = ReportPurchaseEventTimer("toutiao", orderNo, token).apply { start() }
    }

    /**
     * Gson fills token from the bridge's JSON reply.
     */
    data class Auth(val token: String)
}
