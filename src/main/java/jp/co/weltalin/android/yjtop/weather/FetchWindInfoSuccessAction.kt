/*
 * Publishes newly fetched wind info, clears the point wind arguments and wind mesh, and lowers the
 * address loading flag.
 */
package jp.co.weltalin.android.yjtop.weather

import jp.co.weltalin.android.yjtop.domain.model.weather.wind.WindInfo

internal suspend fun fetchWindInfoSuccessAction(viewModel: WindViewModel, info: WindInfo) {

    viewModel.pointWindArgumentsSource.emit(null)
    viewModel.windInfoSource.emit(info)
    viewModel.windMeshSource.emit(null)
    viewModel.addressStatus.emit(false)
}
