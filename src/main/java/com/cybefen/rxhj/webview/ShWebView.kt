/*
 * Wraps a bridge-enabled WebView that loads a game page and answers its JavaScript calls. The
 * constructor's init block configures settings, registers the named bridge handlers and the
 * channel's own handlers, installs a chrome client, and only then loads the URL. Handlers share
 * state with the page: InitializeInfo flips isInitialized, and takeTransaction writes the order
 * number into the shared AppWebViewClient. If the page has not called InitializeInfo within 10
 * seconds, LoopTimer keeps reloading until it does or its 50-second window ends. Builder collects
 * the constructor arguments.
 */
package com.cybefen.rxhj.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.content.ClipboardManager

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dalnotor.h5game.App
import com.dalnotor.h5game.FeatureUtil
import com.dalnotor.h5game.bean.ClipDataBean
import com.dalnotor.h5game.bean.LoginResult
import com.dalnotor.h5game.bean.RegisterResult
import com.dalnotor.h5game.channel.ConfigUtils
import com.dalnotor.h5game.util.DeviceUtils
import com.dalnotor.h5game.util.getAccountList
import com.dalnotor.h5game.util.saveAccount
import com.dalnotor.toutiaowxgz.R
import com.sh.loadingdialog.LoadingDialog

import java.util.TreeMap

import org.json.JSONObject

/**
 * The page's window and loading UI are driven from here. The placeholder image and loading dialog
 * may be null; a missing dialog is created on the first progress event.
 */
class ShWebView(
    private var webView: BridgeWebView,
    private val url: String,
    private val headers: HashMap<String, String>?,
    private val jsInterface: Any?, //jsBridge 注册的java 回调对象
    private val jsName: String?, //jsBridge 注册的java 回调名
    private val reg: String? = null,
    private var ivPlaceholder: ImageView? = null,
    private var loadingDialog: LoadingDialog? = null
) {
    /**
     * Set only by the takeSnapShot handler; reading it before that call throws, because it is
     * lateinit.
     */
    private lateinit var registerResult: RegisterResult
    /**
     * Set only by the loginSuccessful handler before it is passed on.
     */
    private lateinit var loginResult: LoginResult
    /**
     * Becomes true only when the page calls InitializeInfo; both the 10-second check and LoopTimer
     * stop reloading once it is set.
     */
    private var isInitialized = false

    init {
        with(webView) {
            val context = this.context
            with(settings) {
                javaScriptEnabled = true
                // The interface is added only when both the object and its name were supplied.
                if (jsInterface != null && jsName != null) {
                    addJavascriptInterface(jsInterface, jsName)
                }

                domStorageEnabled = true
                // 8 * 1024 * 1024 = 8,388,608 bytes.
                setAppCacheMaxSize(8 * 1024 * 1024.toLong())
                setAppCachePath(context.applicationContext.cacheDir.absolutePath)

                //设置允许访问文件
                allowFileAccess = true
                //设置开启缓存机制
                setAppCacheEnabled(true)
                // Together with multiple-window support, page requests for a new window reach
                // onCreateWindow below instead of replacing the current page.
                javaScriptCanOpenWindowsAutomatically = true
                setSupportMultipleWindows(true)
            }

            // The same client instance is later handed the order number by takeTransaction, so it
            // must stay the installed client.
            val client = AppWebViewClient(context, headers, reg, this)
            this.webViewClient = client
            // Replies with device info and the saved accounts. accountList is added as a string
            // holding JSON text, or the text "[]" when no list exists, so the page must parse it a
            // second time.
            this@with.registerHandler("InitializeInfo", object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction) {
                    isInitialized = true
                    val deviceInfo = DeviceUtils.toUnicode(App.sp.deviceInfo, "UTF-8")
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("Header", deviceInfo)

                    val accountList = context.getAccountList()
                    jsonObject.addProperty("accountList", accountList?.let { Gson().toJson(it) } ?: "[]")
                    function.onCallBack(jsonObject.toString())

                    // Persisted so other code can tell the page has been initialized at least
                    // once.
                    App.sp.x5Initialized = true
                }
            })

            this@with.registerHandler("enrollReport", object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction?) {
                    // The raw payload is tracked as text; a null payload becomes the string
                    // "null".
                    App.channel.trackEvent(hashMapOf("register" to "$data"))
                }
            })

            //保存游客账号密码
            this@with.registerHandler("takeSnapShot", object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction?) {
                    registerResult = Gson().fromJson(data, RegisterResult::class.java)
                    val msg = "亲爱的玩家，您的游客账号为：" + registerResult.username +
                            "，密码为" + registerResult.password +
                            "\n\n" +
                            "请妥善保存账号，账号密码截图已为您保存至相册。" +
                            "\n\n" +
                            "游客模式下无法保障数据安全，删除游戏、更换设备都可能导致游戏数据被清除，强烈建议您在个人中心绑定手机。"

                    val dialog = AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage(msg)
                        .setNegativeButton(
                            "确定", accountDialogClickListener
                        )
                        .show()

                    // 500 ms after the dialog appears, a runnable built from this instance and
                    // that dialog is posted.
                    Handler().postDelayed(accountDialogRunnable(this@ShWebView, dialog), 500)
                }
            })

            //保存账号密码信息
            this@with.registerHandler("setAccount", object : BridgeHandler {
                override fun handler(data: String?, function: CallBackFunction?) {
                    val result = Gson().fromJson(data, RegisterResult::class.java)
                    // Gson yields null for a null or "null" payload, in which case nothing is
                    // saved.
                    result?.let {
                        context.saveAccount(it)
                    }
                }
            })

            this@with.registerHandler("getCopyText",
                object : BridgeHandler {
                    override fun handler(data: String?, function: CallBackFunction) {
                        val clipboard =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Only the first clip item is read; an empty clipboard or a non-text item
                        // yields an empty string.
                        val clipData = clipboard.primaryClip
                        val item = clipData?.getItemAt(0)
                        val text = item?.text?.toString() ?: ""
                        function.onCallBack(Gson().toJson(ClipDataBean(text)))
                    }
                })

            //登录成功
            this@with.registerHandler("loginSuccessful",
                object : BridgeHandler {
                    override fun handler(data: String?, function: CallBackFunction?) {
                        loginResult = Gson().fromJson(data, LoginResult::class.java)
                        FeatureUtil.notifyLoginSuccess(context, loginResult)
                    }
                })

            // Under the Tencent configuration makeSafe is never registered; makeSafeAgain below is
            // registered in every case.
            if (!ConfigUtils.isTencent(context)) {
                //账单安全验签
                this@with.registerHandler("makeSafe",
                    object : BridgeHandler {
                        override fun handler(data: String?, function: CallBackFunction) {
                            // TreeMap sorts keys, so the signature input does not depend on the
                            // order of keys in the page's JSON.
                            val tm = TreeMap<String, String>()
                            val json = JSONObject(data)

                            val keys = json.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = json.get(key)
                                // Skipped entries are extend_data, nested objects or arrays, JSON
                                // null and empty strings. Example:
                                // {"amount":6,"note":"","extend_data":"x","items":[1]} leaves tm =
                                // {amount="6"}.
                                if (key == "extend_data"
                                    || !(value is Float || value is Double
                                            || value is Short || value is Int
                                            || value is Long || value is String
                                            || value is CharSequence || value is Boolean)
                                    || TextUtils.isEmpty("$value")
                                ) {
                                    continue
                                }
                                tm[key] = "$value"
                                // Signed values are written back as strings, so the reply carries
                                // "amount":"6" where the page sent 6, matching what was signed.
                                json.putOpt(key, "$value")
                            }
                            // sign is added after the loop, so it never becomes part of its own
                            // input.
                            json.put("sign", DeviceUtils.encryptPaySign(context, tm))
                            function.onCallBack(json.toString())
                        }
                    })
            }

            this@with.registerHandler("takeTransaction",
                object : BridgeHandler {
                    override fun handler(data: String, function: CallBackFunction?) {
                        // Stores the page's payload as the client's current order number.
                        client.orderNo = data
                    }
                })

            //签名方法
            this@with.registerHandler("makeSafeAgain",
                object : BridgeHandler {
                    override fun handler(data: String?, function: CallBackFunction) {
                        val tm = TreeMap<String, String>()
                        val json = JSONObject(data)

                        val keys = json.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = json.get(key)
                            if (key == "extend_data"
                                || !(value is Float || value is Double
                                        || value is Short || value is Int
                                        || value is Long || value is String
                                        || value is CharSequence || value is Boolean)
                                || TextUtils.isEmpty("$value")
                            ) {
                                continue
                            }

                            tm[key] = "$value"
                            json.putOpt(key, "$value")
                        }
                        json.put("sign", DeviceUtils.encryptPaySign(context, tm))
                        function.onCallBack(json.toString())
                    }
                })

            //添加渠道相关接口
            App.channel.webViewRegisterJavaScriptMethod(this@with, loadingDialog, ivPlaceholder)

            this.setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // If created here, the new dialog is kept, so later progress events reuse it.
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog(context, "")
                    }
                    // Progress is shown only for a live Activity: below 100 the dialog shows, and
                    // exactly 100 dismisses it.
                    if (context is Activity) {
                        if (!context.isFinishing) {
                            if (newProgress < 100) {
                                loadingDialog!!.show("游戏加载中")
                            } else if (newProgress == 100) {
                                loadingDialog!!.dismiss()
                            }
                        }
                    }
                }

                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    // Alerts containing this text are confirmed silently; every other alert uses
                    // the default behaviour.
                    if (message != null && message.contains("sound decode error")) {
                        result?.confirm()
                        return true
                    }
                    return super.onJsAlert(view, url, message, result)

                }

                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    // Every new-window request starts the channel login and reports it as handled,
                    // without creating a window or sending resultMsg.
                    App.channel.login(context)
                    return true
                }
            })

            // Loading comes after every handler is registered, so the page can call them as soon
            // as it runs.
            loadUrl()
            ivPlaceholder?.visibility = View.VISIBLE
            //添加背景图
            if (context is Activity && context.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ivPlaceholder?.setImageResource(R.mipmap.dalnotor_splash_land)
            } else {
                ivPlaceholder?.setImageResource(R.mipmap.dalnotor_splash_portrait)
            }
            //10秒后没有回调则定时加载url
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (!isInitialized) {
                        LoopTimer().start()
                    }
                }
            }, 10 * 1000)
        }
    }

    /**
     * The headers are sent only when a map was supplied, even an empty one.
     */
    private fun loadUrl() {
        headers?.let {
            webView.loadUrl(url, it)
        } ?: let {
            webView.loadUrl(url)
        }
    }

    /**
     * Runs for 50 s with 5 s ticks, so the page is reloaded roughly every 5 seconds. Each tick
     * first checks isInitialized and cancels the timer once it is true.
     */
    private inner class LoopTimer : CountDownTimer(50 * 1000, 5 * 1000) {

        override fun onTick(millisUntilFinished: Long) {
            if (isInitialized) {
                cancel()
            } else {
                loadUrl()
            }
        }

        /**
         * Nothing happens on finish, so reloading stops after 50 s whether or not the page
         * initialized.
         */
        override fun onFinish() {
        }
    }

    /**
     * webView and url are lateinit and must be set before build, or build throws. No setter exists
     * for loadingDialog, so build passes null and the dialog is created on the first progress
     * event.
     */
    class Builder {
        private lateinit var webView: BridgeWebView
        private lateinit var url: String
        private var headers: HashMap<String, String>? = null
        private var reg: String? = null
        private var jsInterface: Any? = null
        private var jsName: String? = null
        private var ivPlaceholder: ImageView? = null
        private var loadingDialog: LoadingDialog? = null

        fun webView(webView: BridgeWebView) = apply { this.webView = webView }

        fun url(url: String) = apply { this.url = url }

        /**
         * The caller's map is stored as is, so a later addHeader(key, value) writes into that same
         * map.
         */
        fun addHeader(headers: HashMap<String, String>) = apply { this.headers = headers }

        /**
         * The first key/value call creates the map; later calls add to it, and an existing key is
         * overwritten.
         */
        fun addHeader(key: String, value: String): Builder {
            if (this.headers == null) {
                this.headers = hashMapOf()
            }
            this.headers!![key] = value
            return this
        }

        fun addJavaScriptInterface(jsInterface: Any, jsName: String) = apply {
            this.jsInterface = jsInterface
            this.jsName = jsName
        }

        fun addReg(reg: String?) = apply {
            this.reg = reg
        }

        fun addIvPlaceholder(ivPlaceholder: ImageView) = apply {
            this.ivPlaceholder = ivPlaceholder
        }

        fun build(): ShWebView =
            ShWebView(webView, url, headers, jsInterface, jsName, reg, ivPlaceholder, loadingDialog)

    }
}
