/*
 * Raises the address loading flag when a point wind fetch starts; the Done and Finish actions
 * lower it again.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend fun fetchPointWindStartAction(viewModel: WindViewModel) {
    viewModel.addressStatus.emit(true)
}
