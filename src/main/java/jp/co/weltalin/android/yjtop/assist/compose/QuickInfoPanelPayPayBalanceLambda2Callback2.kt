/*
 * No-op callback whose invoke body is empty and returns Unit.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda2Callback2 : Function0<Unit> {
    override fun invoke() {
    }
}
