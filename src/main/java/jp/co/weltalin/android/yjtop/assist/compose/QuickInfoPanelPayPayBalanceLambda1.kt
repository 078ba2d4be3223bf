/*
 * Composes only the panel header with a fixed Japanese title, passing null for both modifier and
 * settings. This lambda never uses a balance state.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda1 : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when changed masked with 0xb is 2 and the composer reports
        // skipping. In every other case the header is composed.
        if ((changed and 0x0000000b) != 0x00000002 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1246115029, changed, -1,
                    "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelPayPayBalanceKt.lambda-1.<anonymous> (QuickInfoPanelPayPayBalance.kt:52)"
                )
            }
            QuickInfoPanelHeader(
                title = "PayPay残高",
                modifier = null,
                settings = null,
                composer = composer,
                6,
                6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            composer.skipToGroupEnd()
        }
    }
}
