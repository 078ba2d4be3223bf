/*
 * Keeps five composable lambdas for the balance panel as JvmField singletons, so callers read one
 * shared instance per field instead of building a wrapper on every use. Each is made by
 * composableLambdaInstance from a fixed key, a false tracking flag and one
 * QuickInfoPanelPayPayBalanceLambda object. Each key matches the key that object passes to
 * traceEventStart.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("ClassName", "Unused", "UNCHECKED_CAST")
object ComposableSingletonsQuickInfoPanelPayPayBalanceKt {
    @JvmField
    val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1246115029,
        false,
        QuickInfoPanelPayPayBalanceLambda1
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        128114563,
        false,
        QuickInfoPanelPayPayBalanceLambda2
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        326367925,
        false,
        QuickInfoPanelPayPayBalanceLambda3
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2016454481,
        false,
        QuickInfoPanelPayPayBalanceLambda4
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2126401590,
        false,
        QuickInfoPanelPayPayBalanceLambda5
    ) as Function2<Composer, Int, Unit>
}
