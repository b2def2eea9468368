/*
 * Supplies the account dialog's two callbacks: one dismisses the dialog, and the other draws the
 * laid-out dialog window into a PNG and adds it to the device's image collection.
 */
package com.cybefen.rxhj.webview

import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore

/** Closes the guest-account dialog. */
val accountDialogClickListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

/** Draws the shown dialog's window into a Bitmap and saves it in the gallery. */
fun accountDialogRunnable(shWebView: ShWebView, dialog: AlertDialog) = Runnable {
    val view = dialog.window?.decorView ?: return@Runnable
    // An unmeasured window has zero size, and Bitmap.createBitmap throws on zero, so nothing is
    // saved before layout.
    if (view.width == 0 || view.height == 0) return@Runnable
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val resolver = view.context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "account_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }
    // insert gives null when no row is made, and then no file is written.
    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
