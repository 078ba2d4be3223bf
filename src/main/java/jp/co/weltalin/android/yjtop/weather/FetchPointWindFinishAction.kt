/*
 * Lowers the address loading flag when a point wind fetch finishes.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend fun fetchPointWindFinishAction(viewModel: WindViewModel) {
    viewModel.addressStatus.emit(false)
}
