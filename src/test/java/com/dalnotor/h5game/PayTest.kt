/*
 * Tests the payment flow against a MockWebServer that routeTo points OkGo at. The page gives an
 * order number and a payment URL, the web view client opens WeChat or Alipay and sends the page
 * finishConnect, and then the order is reported to /v1/order/sdk/report with the page's token. A
 * report answering money 0, or failing, is polled again within 15 s, while one answering 19.99
 * fires a single purchase event and ends the polling. Tests queue the server answers in the order
 * the client asks for them.
 */
package com.dalnotor.h5game

import android.content.Intent
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.toutiao.conversion.ConversionSdk
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var webView: BridgeWebView

    @Before
    fun start() {
        routeTo(server)
        // An active channel lets purchases reach the conversion SDK.
        App.sp.channelActiveFromServer = true
        // The event list is shared across tests, so it is emptied before each one.
        ConversionSdk.events.clear()
        webView = startGame()
    }

    @After
    fun stop() = server.shutdown()

    /** Sends [url] to the WebView client as the order [order] is paid; the page answers getUBearer, sent just before any finishConnect, with [token]. */
    private fun pay(order: String, url: String, token: String = "T-$order") {
        webView.page("takeTransaction", order)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        // When the client sent the page no bridge call, as when the payment app is missing, there
        // is no token request to answer.
        val call = reply(webView.lastUrl!!, "JsBridge.call(") ?: return
        // The token must reach getUBearer's callback. finishConnect goes out right after it with
        // the next id, so one is taken off: a finishConnect numbered native_5 means getUBearer was
        // native_4.
        val id = call.getString(1).substringAfter("_").toInt() - if (call.getString(0) == "finishConnect") 1 else 0
        // The page's reply supplies the token that the report later sends as its Authorization
        // header.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "jsbridge://reply/native_$id?data={\"token\":\"$token\"}")
    }

    private fun report(): RecordedRequest {
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/v1/order/sdk/report", request.path)
        return request
    }

    /**
     * True when the last thing sent to the page was a finishConnect call.
     */
    private fun finishConnectSent() = reply(webView.lastUrl!!, "JsBridge.call(")?.getString(0) == "finishConnect"

    @Test
    fun tenpayPageOpensWeChatAndReports() {
        server.enqueue(MockResponse().setBody("<a href=\"weixin://wap/pay?prepayid%3Dwx1&sign=ab\">pay</a>"))
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","data":{"money":0}}"""))
        pay("A1", "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1")
        val page = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertTrue(page.getHeader("Referer")!!.startsWith("https://pt.example/"))
        // The page is fetched on OkGo's thread, so the looper runs until WeChat's activity has
        // been started.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("weixin://wap/pay?prepayid%3Dwx1&sign=ab", intent.dataString)
        assertTrue(finishConnectSent())
        val report = report()
        // The report is form-encoded with the order and the fixed channel.
        assertEquals("order_num=A1&channel=toutiao", report.body.readUtf8())
        assertEquals("T-A1", report.getHeader("Authorization"))
    }

    @Test
    fun missingWeChatOrAlipayGivesAToast() {
        // With this set, starting an activity that nothing resolves throws, as on a device without
        // the app, and the client shows a toast instead.
        shadowOf(app).checkActivities(true)
        pay("A1", "weixin://wap/pay?prepayid%3Dwx1")
        assertEquals("未安装微信，请安装后尝试", ShadowToast.getTextOfLatestToast())
        pay("A1", "alipays://platformapi/startapp?appId=1")
        assertEquals("未安装支付宝，请安装后尝试", ShadowToast.getTextOfLatestToast())
        // No payment app was opened, so nothing is reported.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun alipayOpensAndEachPaymentReportsItsOwnOrder() {
        repeat(2) { server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","data":{"money":0}}""")) }
        pay("A1", "alipays://platformapi/startapp?appId=1")
        assertEquals("alipays://platformapi/startapp?appId=1", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(finishConnectSent())
        idle()
        val first = report()
        assertEquals("order_num=A1&channel=toutiao", first.body.readUtf8())
        assertEquals("T-A1", first.getHeader("Authorization"))
        // A second order on the same web view reports B2 with its own token, not A1's.
        pay("B2", "alipays://platformapi/startapp?appId=1")
        idle()
        val second = report()
        assertEquals("order_num=B2&channel=toutiao", second.body.readUtf8())
        assertEquals("T-B2", second.getHeader("Authorization"))
    }

    @Test
    fun paidOrderIsReportedOnceAndUnpaidPollsAgain() {
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","data":{"money":0}}"""))
        // The second poll gets a 500, which HandleErrorInterceptor turns into an error, and
        // polling still goes on.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","data":{"money":19.99}}"""))
        pay("A1", "alipays://platformapi/startapp?appId=1")
        idle()
        report()
        // An unpaid order is asked about again within 15 s.
        idle(15)
        report()
        idle(15)
        report()
        idleUntil { ConversionSdk.events.isNotEmpty() }
        val purchase = ConversionSdk.events.single()
        assertEquals("purchase", purchase["event"])
        // money 19.99 arrives as amount 1999, which is money times 100.
        assertEquals(1999, purchase["amount"])
        idle(15)
        // After a paid report, no further request is made.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
    }
}
