/*
 * Channel implementation whose only behaviour depends on the channelActiveFromServer flag in
 * App.sp. When the flag is true, it initialises ChannelUtil for an activity and forwards register
 * and purchase events to it. All other lifecycle, login, pay, logout and bridge methods do
 * nothing, so calls to them through App.channel have no effect.
 */
package com.dalnotor.h5game

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.dalnotor.h5game.channel.ChannelListener
import com.dalnotor.h5game.channel.IChannel
import com.sh.loadingdialog.LoadingDialog
import java.util.HashMap

class ChannelImp : IChannel {
    override fun getGameKey(): String {
        return ""
    }

    override fun setListener(channelListener: ChannelListener) {
    }

    override fun initInActivity(context: Context) {
        // The same flag guards trackEvent, so both calls into ChannelUtil depend on one condition.
        if (App.sp.channelActiveFromServer) {
            ChannelUtil.init(context)
        }
    }

    override fun handleIntent(intent: Intent?) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onCreate(activity: Activity) {
    }

    override fun onStop(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onRestart(activity: Activity) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun init(context: Context) {
    }

    override fun login(context: Context) {
    }

    override fun exitApp() {
    }

    override fun logout() {
    }

    override fun pay(context: Context, amount: String, platformOrderNo: String) {
    }

    override fun trackEvent(eventParams: HashMap<String, String>) {
        if (App.sp.channelActiveFromServer) {
            // Keys other than register and purchase are ignored, and a map that holds both keys
            // makes both calls.
            for (key in eventParams.keys) {
                when (key) {
                    "register" -> {
                        ChannelUtil.onRegister()
                    }
                    "purchase" -> {
                        // The value is parsed as a float and then truncated, so "1999" gives 1999
                        // and "19.99" gives 19. ReportPurchaseEventTimer sends the price scaled by
                        // 100, so 19.99 arrives as 1999. A value that is not a number makes
                        // toFloat throw NumberFormatException.
                        eventParams["purchase"]?.toFloat()?.toInt()?.let {
                            ChannelUtil.onPay("", "", "", 1, "", "CNY", true, it)
                        }
                    }
                }
            }
        }
    }

    override fun webViewRegisterJavaScriptMethod(
        webView: BridgeWebView,
        loadingDialog: LoadingDialog?,
        ivPlaceholder: View?
    ) {
    }

    private val NORMAL_URL_PATH = "#/play"
    /**
     * Appends the hash-route fragment to the game host's root, so the page opens on the play
     * route.
     */
    override fun getUrl(): String {
        return "https://h5.gamehost.example/$NORMAL_URL_PATH"
    }
}
