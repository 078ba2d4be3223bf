/*
 * Lowers the address loading flag once a point wind fetch is done.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend fun fetchPointWindDoneAction(viewModel: WindViewModel) {
    viewModel.addressStatus.emit(false)
}
