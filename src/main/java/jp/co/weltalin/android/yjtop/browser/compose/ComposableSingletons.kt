/*
 * Builds three composable lambdas once, as vals of a nested object, so every caller shares the
 * same instances. Each one is wrapped by composableLambdaInstance with its own fixed key. Each
 * follows the same path: it checks the change bits and the composer's skipping state, then either
 * runs its body between optional trace calls or skips to the end of its group. Two bodies call
 * BrowserActionMenuScreen with every callback a no-op and differ only in the first Boolean; the
 * first body draws nothing.
 */
package jp.co.weltalin.android.yjtop.browser.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal object ComposableSingletons {

    // Composable lambdas created once and shared by BrowserActionMenuScreen.kt
    @Suppress("UNCHECKED_CAST")
    internal object BrowserActionMenuScreenKt {
        val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(-1861464285, false, {
                composer: Composer, changed: Int ->
            if (changed and 0xb != 0x2 || !composer.skipping) {
                // The traceEventStart here is paired with the traceEventEnd below, and both sit
                // behind the same isTraceInProgress check.
                if (isTraceInProgress()) {
                    traceEventStart(-1861464285, changed, -1, "jp.co.weltalin.android.yjtop.browser.compose.ComposableSingletons\$BrowserActionMenuScreenKt.lambda-1.<anonymous> (BrowserActionMenuScreen.kt:120)")
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // On the skip path, skipToGroupEnd moves the composer past this lambda's group, so
                // the content emitted earlier is kept.
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
        
        val lambda2: Function2<Composer, Int, Unit> = composableLambdaInstance(1998530829, false, {
                composer: Composer, changed: Int ->
            if (changed and 0xb != 0x2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(1998530829, changed, -1, "jp.co.weltalin.android.yjtop.browser.compose.ComposableSingletons\$BrowserActionMenuScreenKt.lambda-2.<anonymous> (BrowserActionMenuScreen.kt:154)")
                }
                BrowserActionMenuScreen(true, {}, {}, {}, {}, {}, {}, composer, 1797558)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
        
        val lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(-738488741, false, {
                composer: Composer, changed: Int ->
            if (changed and 0xb != 0x2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(-738488741, changed, -1, "jp.co.weltalin.android.yjtop.browser.compose.ComposableSingletons\$BrowserActionMenuScreenKt.lambda-3.<anonymous> (BrowserActionMenuScreen.kt:170)")
                }
                // This is the same call as in lambda2 except that the first argument is false, so
                // the two lambdas show the screen with that flag set each way.
                BrowserActionMenuScreen(false, {}, {}, {}, {}, {}, {}, composer, 1797558)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
    }
}
