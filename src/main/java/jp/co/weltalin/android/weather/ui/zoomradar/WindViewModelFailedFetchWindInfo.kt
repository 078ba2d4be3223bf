/*
 * Emits null wind arguments, info and mesh, sets point status false, then disposes both
 * subscriptions.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

internal suspend fun WindViewModel.failedFetchWindInfo() {
    pointWindArgumentsEvents.emit(null)
    getWindInfoEvents().emit(null)
    windMeshEvents.emit(null)
    pointWindStatusState.emit(false)

    windMeshDisposable.dispose()
    pointWindDisposable.dispose()

    // Emitted last, after the cleared values and disposals.
    dataChangeEvents.emit(Unit)
}
