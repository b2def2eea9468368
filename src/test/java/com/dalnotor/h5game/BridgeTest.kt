/*
 * Robolectric tests that call each native bridge handler the way the page would, through
 * BridgeWebView.page, and check the reply together with the stored settings, dialogs, toasts,
 * clipboard and conversion events. Each test starts a fresh game activity with startGame. Settings
 * that a test changes, such as channelActiveFromServer or App.channel, are read back through App.
 */
package com.dalnotor.h5game

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.provider.MediaStore
import android.webkit.JsResult
import android.widget.TextView
import com.cybefen.rxhj.webview.AppWebViewClient
import com.dalnotor.h5game.channel.IChannel
import com.dalnotor.h5game.util.DeviceUtils
import com.sh.loadingdialog.LoadingDialog
import com.toutiao.conversion.ConversionSdk
import java.security.MessageDigest
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun initializeInfoRepliesAndStopsTheReloading() {
        val webView = startGame()
        // Until the page has called InitializeInfo, a page left on about:blank is loaded again
        // with the game URL within the idled seconds.
        webView.loadUrl("about:blank")
        idle(10)
        assertEquals(GAME_URL, webView.lastUrl)
        webView.loadUrl("about:blank")
        idle(5)
        assertEquals(GAME_URL, webView.lastUrl)

        val reply = JSONObject(webView.page("InitializeInfo", "")!!)
        // Header is the device-info JSON with non-ASCII characters escaped by toUnicode, and that
        // JSON must parse and hold a model.
        assertEquals(DeviceUtils.toUnicode(App.sp.deviceInfo, "UTF-8"), reply.getString("Header"))
        assertTrue(JSONObject(App.sp.deviceInfo).has("model"))
        // With no saved accounts the list is sent as "[]", not as null.
        assertEquals("[]", reply.getString("accountList"))
        assertTrue(App.sp.x5Initialized)
        // Once InitializeInfo has been answered the reloading stops, so the blank page stays.
        webView.loadUrl("about:blank")
        idle(5)
        assertEquals("about:blank", webView.lastUrl)
    }

    @Test
    fun setAccountSavesAccountsAndReplacesBySameName() {
        val webView = startGame()
        webView.page("setAccount", """{"username":"a1","password":"p1"}""")
        webView.page("setAccount", """{"username":"b2","password":"p2"}""")
        // The same username a1 drops the old entry and appends the new one, giving [b2, a1 with
        // password "new"], as the next lines check.
        webView.page("setAccount", """{"username":"a1","password":"new"}""")
        val list = JSONArray(JSONObject(webView.page("InitializeInfo", "")!!).getString("accountList"))
        assertEquals(2, list.length())
        assertEquals("b2", list.getJSONObject(0).getString("username"))
        assertEquals("new", list.getJSONObject(1).getString("password"))
    }

    @Test
    fun takeSnapShotShowsTheAccountAndSavesAPicture() {
        startGame().page("takeSnapShot", """{"username":"g123","password":"p456"}""")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("温馨提示", shadowOf(dialog).title)
        val message = shadowOf(dialog).message.toString()
        assertTrue(message.contains("g123") && message.contains("p456"))
        val inserts = shadowOf(context.contentResolver).insertStatements
        // Idling to the present time saves nothing; the snapshot runs only once the looper is
        // advanced by up to 500 ms.
        idle()
        assertTrue(inserts.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.single().uri)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun getCopyTextRepliesTheClipboard() {
        val webView = startGame()
        // An empty clipboard gives an empty text, not null and not a missing reply.
        assertEquals("""{"text":""}""", webView.page("getCopyText", ""))
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "code 42"))
        assertEquals("""{"text":"code 42"}""", webView.page("getCopyText", ""))
    }

    @Test
    fun loginSuccessfulToastsTheAccount() {
        startGame().page("loginSuccessful", """{"username":"g123"}""")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("g123"))
    }

    @Test
    fun enrollReportReachesTheAdSdkOnlyWhenTheChannelIsActive() {
        // The event list is shared across tests, so it is cleared before counting.
        ConversionSdk.events.clear()
        val webView = startGame()
        // channelActiveFromServer starts false in a fresh app, so this register event is not
        // forwarded.
        webView.page("enrollReport", "{}")
        assertTrue(ConversionSdk.events.isEmpty())
        App.sp.channelActiveFromServer = true
        webView.page("enrollReport", "{}")
        assertEquals("register", ConversionSdk.events.single()["event"])
    }

    @Test
    fun makeSafeAndMakeSafeAgainSignTheOrder() {
        val webView = startGame()
        // The expected sign covers only amount and order, in key order: extend_data and the empty
        // note are left out, and 6 is signed as the text "6".
        val md5 = MessageDigest.getInstance("MD5").digest("amount=6&order=A1&key=".toByteArray())
            .joinToString("") { "%02x".format(it) }
        // Both handlers must give the same reply for the same input.
        for (handler in listOf("makeSafe", "makeSafeAgain")) {
            val reply = JSONObject(webView.page(handler, """{"amount":6,"order":"A1","extend_data":{"x":1},"note":""}""")!!)
            assertEquals("6", reply.get("amount"))
            assertEquals("A1", reply.get("order"))
            assertEquals(1, reply.getJSONObject("extend_data").getInt("x"))
            assertEquals("", reply.get("note"))
            assertEquals(md5, reply.getString("sign"))
        }
    }

    @Test
    fun takeTransactionKeepsTheOrderNumber() {
        val webView = startGame()
        webView.page("takeTransaction", "A1")
        // The order number is kept on the web view client; PayTest shows reports sending it as
        // order_num.
        assertEquals("A1", (shadowOf(webView).webViewClient as AppWebViewClient).orderNo)
    }

    @Test
    fun chromeClientShowsLoadingOpensLoginAndConfirmsSoundErrors() {
        var logins = 0
        // Delegates everything to ChannelImp but counts login calls, so the new-window handling
        // can be checked.
        App.channel = object : IChannel by ChannelImp() {
            override fun login(context: Context) { logins++ }
        }
        val webView = startGame()
        val chrome = shadowOf(webView).webChromeClient
        // Progress below 100 shows the loading dialog, and 100 hides it.
        chrome.onProgressChanged(webView, 40)
        val dialog = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(dialog.isShowing)
        assertEquals("游戏加载中", dialog.requireViewById<TextView>(android.R.id.message).text)
        chrome.onProgressChanged(webView, 100)
        assertFalse(dialog.isShowing)

        // A request for a new window calls the channel's login once and is reported as handled.
        assertTrue(chrome.onCreateWindow(webView, false, true, null))
        assertEquals(1, logins)

        var confirmed: Boolean? = null
        // The receiver runs when the alert is answered; getResult is true after a confirm.
        val result = JsResult { confirmed = it.result }
        // An alert about a sound decode error is confirmed at once and reported as handled.
        assertTrue(chrome.onJsAlert(webView, GAME_URL, "sound decode error", result))
        assertEquals(true, confirmed)
    }
}
