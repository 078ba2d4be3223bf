/*
 * Cancels a JavaScript alert's result when invoked; a null result is ignored.
 */
package jp.co.weltalin.android.yjtop.browser

import android.webkit.JsResult

internal class JsAlertCancelAction(
    private val result: JsResult?
) : () -> Unit {

    override fun invoke() {
        result?.cancel()
    }
}
