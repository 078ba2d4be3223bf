/*
 * Keeps five composable lambdas for the fortune panel as shared fields. Each is created when the
 * object initializes, by wrapping one QuickInfoPanelFortuneLambda object with
 * composableLambdaInstance, a fixed key and a false tracking flag. Each key equals the key that
 * the wrapped object passes to traceEventStart. The cast exposes each wrapper as a plain Function2
 * over a Composer and an Int.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("ClassName", "Unused", "UNCHECKED_CAST")
object ComposableSingletonsQuickInfoPanelFortuneKt {
    @JvmField
    val lambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        140851277,
        false,
        QuickInfoPanelFortuneLambda1
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1983063596,
        false,
        QuickInfoPanelFortuneLambda2
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        642521932,
        false,
        QuickInfoPanelFortuneLambda3
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        890528178,
        false,
        QuickInfoPanelFortuneLambda4
    ) as Function2<Composer, Int, Unit>

    @JvmField
    val lambda5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -751923388,
        false,
        QuickInfoPanelFortuneLambda5
    ) as Function2<Composer, Int, Unit>
}
