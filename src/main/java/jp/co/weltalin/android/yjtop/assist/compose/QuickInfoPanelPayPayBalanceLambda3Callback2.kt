/*
 * Empty callback; calling invoke performs no work and returns.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda3Callback2 : Function0<Unit> {
    override fun invoke() {
    }
}
