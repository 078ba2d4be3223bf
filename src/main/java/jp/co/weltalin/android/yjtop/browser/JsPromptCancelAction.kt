/*
 * Cancels a JavaScript prompt's result when invoked; a null result is simply ignored.
 */
package jp.co.weltalin.android.yjtop.browser

import android.webkit.JsPromptResult

internal class JsPromptCancelAction(
    private val result: JsPromptResult?
) : () -> Unit {

    override fun invoke() {
        result?.cancel()
    }

}
