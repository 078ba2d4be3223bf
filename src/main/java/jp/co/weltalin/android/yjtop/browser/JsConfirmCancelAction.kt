/*
 * Cancels a JavaScript confirm's result when invoked; a null result is ignored.
 */
package jp.co.weltalin.android.yjtop.browser

import android.webkit.JsResult

internal class JsConfirmCancelAction(
    private val result: JsResult?
) : () -> Unit {

    override fun invoke() {
        result?.cancel()
    }

}
