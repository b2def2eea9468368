/*
 * Forwards register and purchase events to the conversion SDK as named events with a parameter
 * map; a register event carries an empty map.
 */
package com.dalnotor.h5game

import android.content.Context
import com.toutiao.conversion.ConversionSdk

/** Hands the channel's events to Toutiao's conversion SDK. */
object ChannelUtil {
    fun init(context: Context) {
        ConversionSdk.init(context)
    }

    fun onRegister() {
        ConversionSdk.onEvent("register", mapOf<String, Any>())
    }

    /**
     * Each argument goes in under its own name, and amount is passed as the Int it arrives as.
     */
    fun onPay(type: String, name: String, id: String, num: Int, channel: String, currency: String, success: Boolean, amount: Int) {
        ConversionSdk.onEvent(
            "purchase",
            mapOf(
                "type" to type, "name" to name, "id" to id, "num" to num, "channel" to channel,
                "currency" to currency, "success" to success, "amount" to amount
            )
        )
    }
}
