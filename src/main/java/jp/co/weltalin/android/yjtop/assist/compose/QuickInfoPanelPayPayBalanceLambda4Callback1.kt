/*
 * No-op callback; its invoke body is empty and returns Unit.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda4Callback1 : Function0<Unit> {
    override fun invoke() {
    }
}
