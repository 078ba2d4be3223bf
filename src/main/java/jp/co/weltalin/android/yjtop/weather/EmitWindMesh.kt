/*
 * Emits the given wind mesh into windMeshSource, the same target that emitNullWindMesh clears.
 */
package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindMesh

internal suspend inline fun WindViewModel.emitWindMesh(windMesh: WindMesh) {
    windMeshSource.emit(windMesh)
}
