/*
 * No-op callback whose invoke returns without doing any work.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelPayPayBalanceLambda5Callback2 : Function0<Unit> {
    override fun invoke() {
    }
}
