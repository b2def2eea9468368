package com.dalnotor.h5game.channel

import android.content.Context
import android.content.pm.PackageManager

/**
 * No meta-data, or no "channel" key in it, gives false.
 */
object ConfigUtils {
    /** Whether this build is the Tencent channel, from the manifest's "channel" meta-data. */
    fun isTencent(context: Context): Boolean = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString("channel") == "tencent"
}
