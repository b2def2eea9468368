package com.dalnotor.h5game.task

import android.os.CountDownTimer
import com.dalnotor.h5game.App
import com.dalnotor.h5game.bean.ReportPurchaseBean
import com.dalnotor.h5game.http.JsonCallback
import com.dalnotor.h5game.http.LzyResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import kotlin.math.roundToInt

/**
 * Polls every 15 s for up to 10 minutes, about 40 queries. CountDownTimer also ticks right after
 * start().
 */
class ReportPurchaseEventTimer(val channel: String?, val orderNo: String, val auth: String? = null) :
    CountDownTimer(10 * 60 * 1000, 15 * 1000) {
    private var reported = false

    override fun onTick(millisUntilFinished: Long) {
        queryOrderStatus()
    }

    private fun queryOrderStatus() {
        // Authorization is added as a shared header only when absent. An existing value is kept
        // even if auth differs, and it then applies to every later OkGo request.
        val headerExists = OkGo.getInstance().commonHeaders?.get("Authorization") != null
        if (!headerExists) {
            OkGo.getInstance().addCommonHeaders(HttpHeaders("Authorization", auth))
        }
        // A null channel is sent as "toutiao".
        OkGo.post<LzyResponse<ReportPurchaseBean>>("https://api6.gamehost.example/v1/order/sdk/report")
            .params("order_num", orderNo).params("channel", channel ?: "toutiao")
            .execute(object : JsonCallback<LzyResponse<ReportPurchaseBean>>() {
                override fun onSuccess(response: Response<LzyResponse<ReportPurchaseBean>>) {
                    // money is scaled by 100 and rounded, so 19.99 gives 1999. Polling stops on the
                    // first positive price, which is reported once even if earlier polls answer
                    // later. Zero keeps polling until the timer ends, and onFinish does nothing.
                    val price = (response.body().data.money * 100).roundToInt()
                    if (price > 0 && !reported) {
                        reported = true
                        App.channel.trackEvent(hashMapOf("purchase" to "$price"))
                        this@ReportPurchaseEventTimer.cancel()
                    }
                }
            })
    }

    override fun onFinish() {
    }
}
