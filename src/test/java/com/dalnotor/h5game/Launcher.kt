/*
 * Runs the app once under Robolectric with native graphics, so that views draw real pixels, and
 * prints the loaded URL, whether the splash placeholder shows and the screenshot's path.
 */
package com.dalnotor.h5game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dalnotor.toutiaowxgz.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the app in Robolectric, prints what the screen holds and saves a screenshot (README's start command). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun launch() {
        val webView = startGame()
        // Lets queued main-thread work run before the screen is read.
        idle()
        val root = webView.rootView
        val placeholder = root.requireViewById<View>(R.id.ivPlaceholder)
        println("WebView loaded: ${webView.lastUrl}")
        println("Placeholder shown: ${placeholder.visibility == View.VISIBLE}")
        // The root view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path, so the file lands under the test run's working directory.
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
