/*
 * Tests start-up and failures. The activity loads the game URL with the splash image shown, and
 * the channel-active query stores "on" and keeps it when a later call fails. A load error shows
 * the error layout, whose retry reloads the game, and SSL errors are cancelled.
 */
package com.dalnotor.h5game

import android.view.View
import android.webkit.SslErrorHandler
import android.widget.ImageView
import com.dalnotor.h5game.util.queryChannelActiveState
import com.dalnotor.toutiaowxgz.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startLoadsTheGameWithTheSplash() {
        val webView = startGame()
        assertTrue(App.channel is ChannelImp)
        assertNotNull(App.androidQ)
        assertEquals(GAME_URL, webView.lastUrl)
        val placeholder = (webView.parent as View).requireViewById<ImageView>(R.id.ivPlaceholder)
        assertEquals(View.VISIBLE, placeholder.visibility)
        assertEquals(R.mipmap.dalnotor_splash_portrait, shadowOf(placeholder.drawable).createdFromResId)
    }

    @Test
    fun channelActiveStateIsStoredAndKeptOnFailure() {
        MockWebServer().use { server ->
            routeTo(server)
            server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","data":"on"}"""))
            // The 500 becomes an error through HandleErrorInterceptor, so onSuccess never runs for
            // the second query.
            server.enqueue(MockResponse().setResponseCode(500))
            val app = RuntimeEnvironment.getApplication()
            queryChannelActiveState(app)
            // The call finishes on OkGo's thread, so the looper runs until the flag is set.
            idleUntil { App.sp.channelActiveFromServer }
            assertEquals("/v1/channel/active?channel=toutiao", server.takeRequest().path)
            queryChannelActiveState(app)
            // A failure leaves no state to wait on, so the test sleeps briefly for the callback,
            // runs the looper and then expects the flag unchanged.
            server.takeRequest()
            Thread.sleep(200)
            idle()
            assertTrue(App.sp.channelActiveFromServer)
        }
    }

    @Test
    fun loadErrorShowsErrorLayoutRetryReloadsAndSslErrorsCancel() {
        val webView = startGame()
        val errorLayout = (webView.parent as View).requireViewById<View>(R.id.errorLayout)
        // A load error swaps the page for about:blank and shows the error layout.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "offline", GAME_URL)
        assertEquals(View.VISIBLE, errorLayout.visibility)
        assertEquals("about:blank", webView.lastUrl)
        // Retry loads the game URL again and hides the error layout.
        errorLayout.requireViewById<View>(R.id.retry).performClick()
        assertEquals(GAME_URL, webView.lastUrl)
        assertEquals(View.GONE, errorLayout.visibility)
        val ssl = Shadow.newInstanceOf(SslErrorHandler::class.java)
        // The client cancels on a certificate error instead of proceeding, which the shadow
        // handler records.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, ssl, null)
        assertTrue(shadowOf(ssl).wasCancelCalled())
    }
}
