/*
 * Copies text to the clipboard as plain text, with the text as its label too; does nothing without
 * a ClipboardManager.
 */
package jp.co.weltalin.android.commonbrowser.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Puts text on the clipboard. */
object ClipboardUtil {

    @JvmStatic
    fun copy(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
