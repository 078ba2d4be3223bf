/*
 * Composes the balance view in its BalanceUnavailable state. The state is filled with a heading
 * message, a description, an action label and empty strings for balance and points. It also passes
 * two empty callbacks and turns the point guide off.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.assist.AssistInfo

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda4 : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Masking changed with 0xb and comparing the result to 2 decides, together with
        // composer.skipping, whether this render is skipped.
        if ((changed and 0x0000000b) != 0x00000002 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2016454481, changed, -1,
                    "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelPayPayBalanceKt.lambda-4.<anonymous> (QuickInfoPanelPayPayBalance.kt:493)"
                )
            }
            // Unlike the loaded state, this one has no visibility flags or charge fields. It takes
            // text for the message, the description and the action, alongside balance and points.
            payPayBalance(
                state = AssistInfo.PayPayBalance.State.BalanceUnavailable(
                    message = "残高やポイントが確認できる",
                    description = "残高を表示するには連携が必要です",
                    balance = "",
                    points = "",
                    actionText = "PayPay連携する"
                ),
                modifier = Modifier,
                onBalanceVisibilityChange = QuickInfoPanelPayPayBalanceLambda4Callback1,
                onChargeVisibilityChange = QuickInfoPanelPayPayBalanceLambda4Callback2,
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
