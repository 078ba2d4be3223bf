/*
 * Composes the balance view in its BalanceHidden state, a data-less object, with empty visibility
 * callbacks and the point guide off. It shows the hidden case of the view that the other balance
 * lambdas render with data.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.assist.AssistInfo

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda5 : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // For example, changed 3 masks to 3, so the view is composed even if the composer is
        // skipping.
        if ((changed and 0x0000000b) != 0x00000002 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2126401590, changed, -1,
                    "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelPayPayBalanceKt.lambda-5.<anonymous> (QuickInfoPanelPayPayBalance.kt:514)"
                )
            }
            // BalanceHidden is referenced as an object, so no values are supplied for this state.
            payPayBalance(
                state = AssistInfo.PayPayBalance.State.BalanceHidden,
                modifier = Modifier,
                onBalanceVisibilityChange = QuickInfoPanelPayPayBalanceLambda5Callback1,
                onChargeVisibilityChange = QuickInfoPanelPayPayBalanceLambda5Callback2,
                shouldShowPayPayGivingPointGuide = false,
                composer,
                3510,
                16
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }

        } else {
            composer.skipToGroupEnd()
        }
    }
}
