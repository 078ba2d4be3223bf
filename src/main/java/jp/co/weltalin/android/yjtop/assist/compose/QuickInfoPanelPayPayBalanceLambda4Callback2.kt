/*
 * Callback with an empty body, so invoking it does nothing.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda4Callback2 : Function0<Unit> {
    override fun invoke() {
    }
}
