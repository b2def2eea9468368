package com.dalnotor.h5game.util

import android.content.Context

/** The app's settings, kept in SharedPreferences. */
class SharedPreferencesUtils(private val context: Context) {
    /**
     * The same file that Utils keeps the account list in.
     */
    private val sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** The device-info JSON that the bridge's Header carries; built from the device when none is stored. */
    var deviceInfo: String
        get() = sp.getString("deviceInfo", null) ?: DeviceUtils.deviceInfo(context)
        set(value) = sp.edit().putString("deviceInfo", value).apply()

    var x5Initialized: Boolean
        get() = sp.getBoolean("x5Initialized", false)
        set(value) = sp.edit().putBoolean("x5Initialized", value).apply()

    var channelActiveFromServer: Boolean
        get() = sp.getBoolean("channelActiveFromServer", false)
        set(value) = sp.edit().putBoolean("channelActiveFromServer", value).apply()

    companion object {
        const val NAME = "h5game"
    }
}
