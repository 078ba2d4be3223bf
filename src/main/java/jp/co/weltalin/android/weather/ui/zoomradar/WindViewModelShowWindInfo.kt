/*
 * Emits the given info between null point arguments and mesh, then false status; disposes nothing.
 */
package jp.co.weltalin.android.weather.ui.zoomradar

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo

internal suspend fun WindViewModel.showWindInfo(info: WindInfo) {
    pointWindArgumentsEvents.emit(null)
    getWindInfoEvents().emit(info)
    windMeshEvents.emit(null)
    pointWindStatusState.emit(false)
}
