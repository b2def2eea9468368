/*
 * Contract between the app and a distribution channel. It covers start-up, forwarding of activity
 * lifecycle calls, account and payment actions, event tracking, JavaScript bridge registration and
 * the game page URL. App keeps one instance in App.channel and calls init on it while the
 * application starts.
 */
package com.dalnotor.h5game.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.sh.loadingdialog.LoadingDialog
import java.util.HashMap

interface IChannel {

    fun getGameKey(): String

    fun setListener(channelListener: ChannelListener)

    /**
     * Activity-level setup, kept apart from init, which App calls with the application context.
     */
    fun initInActivity(context: Context)

    fun handleIntent(intent: Intent?)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onCreate(activity: Activity)

    fun onStop(activity: Activity)

    fun onDestroy(activity: Activity)

    fun onRestart(activity: Activity)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun init(context: Context)

    fun login(context: Context)

    fun logout()

    fun pay(context: Context, amount: String, platformOrderNo: String)

    fun trackEvent(eventParams: HashMap<String, String>)

    //注册给h5回调的方法 返回处理
    fun webViewRegisterJavaScriptMethod(webView: BridgeWebView, loadingDialog: LoadingDialog?, ivPlaceholder: View?)

    //退出app逻辑
    fun exitApp()

    fun getUrl(): String
}
