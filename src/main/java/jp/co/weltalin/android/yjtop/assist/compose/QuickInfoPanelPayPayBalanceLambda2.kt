/*
 * Composes the balance view with a loaded state in which the balance and the points are shown and
 * the charge amount is hidden. It also passes two empty visibility callbacks and turns the point
 * guide off. The amounts arrive as already formatted strings, so the view receives text rather
 * than numbers.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.assist.AssistInfo

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda2 : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // For example, changed 2 with composer.skipping true reaches skipToGroupEnd, and changed 2
        // with skipping false still composes.
        if ((changed and 0x0000000b) != 0x00000002 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    128114563, changed, -1,
                    "jp.co.weltalin.android.yjtop.assist.compose.ComposableSingletons\$QuickInfoPanelPayPayBalanceKt.lambda-2.<anonymous> (QuickInfoPanelPayPayBalance.kt:453)"
                )
            }
            // The flags are mixed: balance and points have visibility true and charge has
            // visibility false, so both settings appear in one state. chargeTime is a plain
            // string, not a time value.
            payPayBalance(
                state = AssistInfo.PayPayBalance.State.BalanceLoaded(
                    balance = "1,000,000",
                    isBalanceVisible = true,
                    points = "999,999",
                    isPointsVisible = true,
                    charge = "224",
                    isChargeVisible = false,
                    chargeTime = "17時50分時点"
                ),
                modifier = Modifier,
                onBalanceVisibilityChange = QuickInfoPanelPayPayBalanceLambda2Callback1,
                onChargeVisibilityChange = QuickInfoPanelPayPayBalanceLambda2Callback2,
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
