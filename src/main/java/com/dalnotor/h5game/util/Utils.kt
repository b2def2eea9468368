/*
 * Small app helpers: a toast, a query that stores whether the channel is active, and an account
 * list kept as one Gson JSON string in the app's settings file.
 */
package com.dalnotor.h5game.util

import android.content.Context
import android.widget.Toast
import com.dalnotor.h5game.App
import com.dalnotor.h5game.bean.RegisterResult
import com.dalnotor.h5game.http.JsonCallback
import com.dalnotor.h5game.http.LzyResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

fun showToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** Asks the game's API whether conversion reporting is on for this channel; a failed call keeps the stored value. */
fun queryChannelActiveState(context: Context) {
    OkGo.get<LzyResponse<String>>("https://api6.gamehost.example/v1/channel/active")
        .params("channel", "toutiao")
        .execute(object : JsonCallback<LzyResponse<String>>() {
            override fun onSuccess(response: Response<LzyResponse<String>>) {
                // Only the exact string "on" gives true, so {"data":"on"} stores true and any
                // other data, null included, stores false. A failed call reaches onError instead
                // of this method, so the stored value stays.
                App.sp.channelActiveFromServer = response.body().data == "on"
            }
        })
}

/**
 * Uses the same file as SharedPreferencesUtils, so the accounts sit beside the settings.
 */
private fun Context.accounts() = getSharedPreferences(SharedPreferencesUtils.NAME, Context.MODE_PRIVATE)

/**
 * Gives null when nothing has been saved, so callers must handle null, as saveAccount does with
 * orEmpty.
 */
fun Context.getAccountList(): List<RegisterResult>? = accounts().getString("accountList", null)?.let {
    Gson().fromJson(it, object : TypeToken<List<RegisterResult>>() {}.type)
}

/** Saves an account; one with the same username is replaced. */
fun Context.saveAccount(account: RegisterResult) {
    // Filtering and then appending moves a replaced account to the end: saving a1, b2 and then a1
    // again gives [b2, a1].
    val list = getAccountList().orEmpty().filter { it.username != account.username } + account
    accounts().edit().putString("accountList", Gson().toJson(list)).apply()
}
