/*
 * Shows a short toast naming the user when the page reports a successful login.
 */
package com.dalnotor.h5game

import android.content.Context
import com.dalnotor.h5game.bean.LoginResult
import com.dalnotor.h5game.util.showToast

object FeatureUtil {
    fun notifyLoginSuccess(context: Context, loginResult: LoginResult) {
        showToast(context, "登录成功：${loginResult.username}")
    }
}
