/*
 * Sets up process-wide state when the application starts: the shared preferences wrapper, the OkGo
 * HTTP client, crash reporting, device identifiers on Android 10 and later, and the channel
 * implementation. Other classes read the companion fields, as ChannelImp reads App.sp, so nothing
 * may use them before onCreate assigns them. On Android 10 and later, attachBaseContext loads the
 * identifier library before onCreate calls InitSdk.
 */
package com.dalnotor.h5game

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.dalnotor.h5game.bean.AndroidQ
import com.dalnotor.h5game.channel.IChannel
import com.dalnotor.h5game.http.HandleErrorInterceptor
import com.dalnotor.h5game.util.SharedPreferencesUtils
import com.dalnotor.h5game.util.queryChannelActiveState
import com.lzy.okgo.OkGo
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.tencent.bugly.crashreport.CrashReport
import java.util.logging.Level
import okhttp3.OkHttpClient

class App : Application() {

    companion object {
        /**
         * Reading it before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var channel: IChannel

        lateinit var sp: SharedPreferencesUtils
        /**
         * Stays null until the identifier callback delivers a supplier, and stays null for good
         * below Android 10, so readers must handle null.
         */
        var androidQ: AndroidQ? = null
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the channel is created and initialised, because ChannelImp reads App.sp.
        sp = SharedPreferencesUtils(this)
        val builder = OkHttpClient.Builder()
        // Added before the logging interceptor, so it wraps that interceptor and gets each
        // response after it is logged.
        builder.addInterceptor(HandleErrorInterceptor())

        //log相关
        val loggingInterceptor = HttpLoggingInterceptor("HttpManagerOkGo")
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(Level.INFO)
        builder.addInterceptor(loggingInterceptor)

        OkGo.getInstance().init(this) //必须调用初始化
            .setOkHttpClient(builder.build())

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val initResult: Int = MdidSdkHelper.InitSdk(this, true) { isSupport, idSupplier ->
                idSupplier ?: return@InitSdk
                androidQ = AndroidQ().apply {
                    oaid = idSupplier.oaid
                    aaid = idSupplier.aaid
                    vaid = idSupplier.vaid
                }
                idSupplier.shutDown()
            }

            // Each listed result code is only logged, and any other value passes silently.
            if (initResult == 1008612)
                Log.e("TAG_DEVICE_ID", "不支持的设备")
            else if (initResult == 1008613)
                Log.e("TAG_DEVICE_ID", "加载配置文件出错")
            else if (initResult == 1008611)
                Log.e("TAG_DEVICE_ID", "不支持的设备厂商")
            else if (initResult == 1008614)
                Log.e("TAG_DEVICE_ID", "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程")
            else if (initResult == 1008615)
                Log.e("TAG_DEVICE_ID", "反射调用出错")
        }

        channel = ChannelModule().provideChannel()
        channel.init(this)

        queryChannelActiveState(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            JLibrary.InitEntry(base)
        }
    }
}
