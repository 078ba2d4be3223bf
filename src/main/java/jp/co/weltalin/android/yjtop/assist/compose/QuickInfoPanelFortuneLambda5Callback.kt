/*
 * Empty no-argument callback; calling it does nothing at all.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelFortuneLambda5Callback : Function0<Unit> {
    override fun invoke() {
    }
}
