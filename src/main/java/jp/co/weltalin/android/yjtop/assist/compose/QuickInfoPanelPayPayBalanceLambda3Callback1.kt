/*
 * Callback with an empty body; invoking it changes nothing.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda3Callback1 : Function0<Unit> {
    override fun invoke() {
    }
}
