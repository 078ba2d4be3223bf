/*
 * Callback with an empty body; invoking it has no effect.
 */
package jp.co.weltalin.android.yjtop.assist.compose

@Suppress("ClassName")
object QuickInfoPanelFortuneLambda4Callback : Function0<Unit> {
    override fun invoke() {
    }
}
