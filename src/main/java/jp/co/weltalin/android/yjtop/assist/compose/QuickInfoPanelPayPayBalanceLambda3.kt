/*
 * Composes the balance view in its BalanceMessage state, which holds a single message string. It
 * passes two empty visibility callbacks and turns the point guide off.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.assist.AssistInfo

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda3 : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when the masked changed bits equal 2 and the composer is
        // skipping. Otherwise payPayBalance is called.
        if ((changed and 0x0000000b) != 0x00000002 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    326367925, changed, -1,
                    "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelPayPayBalanceKt.lambda-3.<anonymous> (QuickInfoPanelPayPayBalance.kt:476)"
                )
            }
            // Only the message field is set here, so no amounts or visibility flags reach the view
            // in this case.
            payPayBalance(
                state = AssistInfo.PayPayBalance.State.BalanceMessage(message = "残高を表示する"),
                modifier = Modifier,
                onBalanceVisibilityChange = QuickInfoPanelPayPayBalanceLambda3Callback1,
                onChargeVisibilityChange = QuickInfoPanelPayPayBalanceLambda3Callback2,
                shouldShowPayPayGivingPointGuide = false,
                composer,
                3504,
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
