/*
 * Holds five composable lambdas as mutable static fields, each built once when the object
 * initializes by wrapping a singleton body in composableLambdaInstance with its own integer key
 * and tracking turned off. Only the first field has an accessor, and the others are read directly
 * through their JvmField fields.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$QuickInfoPanelPayPayBalanceKt` {

    @JvmField
    var payPayBalanceLambda1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1246115029,
        false,
        `ComposableSingletons$QuickInfoPanelPayPayBalanceKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        128114563,
        false,
        `ComposableSingletons$QuickInfoPanelPayPayBalanceKt$2`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        326367925,
        false,
        `ComposableSingletons$QuickInfoPanelPayPayBalanceKt$3`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2016454481,
        false,
        `ComposableSingletons$QuickInfoPanelPayPayBalanceKt$4`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2126401590,
        false,
        `ComposableSingletons$QuickInfoPanelPayPayBalanceKt$5`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * Returns the current value of the var, so a later reassignment of payPayBalanceLambda1 is
     * seen by the next caller.
     */
    fun getLambda1(): Function2<Composer, Int, Unit> {
        return payPayBalanceLambda1
    }
}
