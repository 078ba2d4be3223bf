/*
 * Empty callback; invoking it leaves all state untouched and returns.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda2Callback1 : Function0<Unit> {
    override fun invoke() {
    }
}
