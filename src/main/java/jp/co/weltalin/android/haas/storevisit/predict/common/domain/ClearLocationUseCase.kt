/*
 * Deletes predicted data and then old location data. The work is bracketed by the EventStarted and
 * EventFinished statuses on the shared HaasSdkSvState.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.domain

import android.content.Context
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.ClearLocationStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl

internal class ClearLocationUseCase constructor(
  private val state: HaasSdkSvState,
  private val locationRepository: LocationRepository
) : UseCase<Unit, Unit>() {

  /**
   * Builds the repository from a Context. The primary constructor accepts any LocationRepository.
   */
  constructor(
    context: Context,
    state: HaasSdkSvState
  ) : this(
    state = state,
    locationRepository = LocationRepositoryImpl(context = context)
  )

  companion object {
    private const val TAG = "ClearLocationUseCase"
  }

  override suspend fun execute(parameter: Unit) {
    SdkLog.debug(TAG, "execute")

    state.changeStatus(ClearLocationStatusType.EventStarted)

    locationRepository.deletePredictedData()

    locationRepository.deleteOldData()

    // Reached only if both deletions return normally. An exception skips it and leaves the status
    // at EventStarted.
    state.changeStatus(ClearLocationStatusType.EventFinished)
  }
}
