/*
 * Resets the wind screen after a failed wind info fetch: it clears the point wind arguments, wind
 * info and wind mesh, lowers the address loading flag, and disposes both the mesh and point wind
 * fetches, then emits a retry event as its last step.
 */
package jp.co.weltalin.android.yjtop.weather

internal suspend fun failedFetchWindInfoConsumerAction(viewModel: WindViewModel) {

    viewModel.pointWindArgumentsSource.emit(null)
    viewModel.windInfoSource.emit(null)
    viewModel.windMeshSource.emit(null)
    viewModel.addressStatus.emit(false)

    viewModel.windMeshDisposable.dispose()
    viewModel.pointWindDisposable.dispose()

    viewModel.retryEvents.emit(Unit)
}
