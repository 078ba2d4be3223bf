/*
 * Emits a Unit value into refreshEvents, carrying no data besides the event itself.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend inline fun WindViewModel.emitUnit() {
    refreshEvents.emit(Unit)
}
