/*
 * Starts the game: it sets the layout, lets the channel set itself up with this activity, and then
 * builds the web view from the layout's bridge view, the channel's URL and the splash image view.
 */
package com.dalnotor.h5game

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import com.cybefen.rxhj.webview.ShWebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.dalnotor.toutiaowxgz.R

/** The game screen: the start activity. */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Comes before the build, so getUrl is read only after the channel's activity setup.
        App.channel.initInActivity(this)
        ShWebView.Builder().webView(findViewById<BridgeWebView>(R.id.webView)!!).url(App.channel.getUrl())
            .addIvPlaceholder(findViewById<ImageView>(R.id.ivPlaceholder)!!).build()
    }
}
