/*
 * Emits the Reload event into the view model's UI event stream when called.
 */
package jp.co.weltalin.android.yjtop.trend

internal class ReloadEmitter(
    private val model: TrendViewModel,
) {
    suspend fun emit() {
        model.mutableUiEvents.emit(TrendUiEvent.Reload)
    }
}
