/*
 * Empty callback; invoking it has no effect on anything.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda5Callback1 : Function0<Unit> {
    override fun invoke() {
    }
}
