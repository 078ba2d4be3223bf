/*
 * Clears the wind mesh by emitting null into the view model's windMeshSource.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend inline fun WindViewModel.emitNullWindMesh() {
    windMeshSource.emit(null)
}
