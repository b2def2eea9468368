package com.dalnotor.h5game.util

import android.content.Context
import android.os.Build
import com.dalnotor.h5game.App
import com.google.gson.Gson
import java.security.MessageDigest
import java.util.TreeMap

object DeviceUtils {

    /** Writes each character outside ASCII as \uXXXX, so that the text fits an HTTP header. */
    fun toUnicode(text: String, charset: String): String {
        val sb = StringBuilder()
        for (c in text) {
            // Works per UTF-16 unit, so a character outside the BMP gives two escapes, one per
            // surrogate.
            if (c.code < 128) sb.append(c) else sb.append(String.format("\\u%04x", c.code))
        }
        return sb.toString()
    }

    /** The order's sign: MD5 (lower-case hex) of "k=v&...&key=" + the game's key, keys in order. */
    fun encryptPaySign(context: Context, params: TreeMap<String, String>): String {
        // TreeMap keeps keys sorted: {order=A1, amount=6} with key K signs
        // "amount=6&order=A1&key=K". Values are not encoded.
        val text = params.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + App.channel.getGameKey()
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /**
     * Gson leaves out a null value, so "oaid" is absent until App.androidQ holds one.
     */
    fun deviceInfo(context: Context): String = Gson().toJson(
        mapOf(
            "model" to Build.MODEL,
            "brand" to Build.BRAND,
            "android" to Build.VERSION.RELEASE,
            "package" to context.packageName,
            "version" to context.packageManager.getPackageInfo(context.packageName, 0).versionName,
            "oaid" to App.androidQ?.oaid
        )
    )
}
