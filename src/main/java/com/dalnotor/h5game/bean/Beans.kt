/*
 * Plain data holders that the app moves between the page, storage and Gson: accounts, login,
 * clipboard text, three optional ids and an amount.
 */
package com.dalnotor.h5game.bean

data class RegisterResult(val username: String?, val password: String?)

/** What the page sends at login. */
data class LoginResult(val username: String?)

data class ClipDataBean(val text: String)

class AndroidQ {
    var oaid: String? = null
    var aaid: String? = null
    var vaid: String? = null
}

data class ReportPurchaseBean(val money: Double)
