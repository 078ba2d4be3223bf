/*
 * Cancels a before-unload dialog's JavaScript result when invoked; a null result is ignored.
 */
package jp.co.weltalin.android.yjtop.browser

import android.webkit.JsResult

internal class JsBeforeUnloadCancelAction(
        private val result: JsResult?
) : () -> Unit {
    override fun invoke() {
        result?.cancel()
    }
}
