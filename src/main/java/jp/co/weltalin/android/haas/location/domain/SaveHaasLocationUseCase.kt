/*
 * Builds a cold flow that runs anew on each collection. It reports each step to the shared state
 * and stops early when the send quota is reached or location is off. Otherwise it asks the
 * repository for location batches, stores each batch and emits the batch's newest entry.
 */
package jp.co.weltalin.android.haas.location.domain

import android.content.Context
import android.location.Location
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.location.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.repository.LocationRepository
import jp.co.weltalin.android.haas.location.util.HaasSaveStatusType
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

internal class SaveHaasLocationUseCase(
    private val context: Context,
    private val state: HaasSdkHaasState
) : UseCase<Unit, Flow<Location>>() {

    private val repository = LocationRepository(context, state)
    private val preferences = SdkPreferences(context)

    override suspend fun execute(parameter: Unit): Flow<Location> {
        return channelFlow {
            SdkLog.debug(TAG, "get location...")

            state.changeStatus(HaasSaveStatusType.EventStarted)

            // The quota check comes before the location check: with sendDataCount 11 the run
            // continues, with 12 or more only EventStarted and EventLimit are reported.
            if (preferences.sendDataCount >= 12) {
                state.changeStatus(HaasSaveStatusType.EventLimit)
                // Early returns skip EventFinished, so the limit or disabled status is the last
                // one set.
                return@channelFlow
            } else if (!isLocationEnabled(context)) {
                state.changeStatus(HaasSaveStatusType.LocationDisabled)
                SdkLog.debug(TAG, "location disabled.")
                return@channelFlow
            }

            repository.getData { list ->
                repository.addData(list)
                SdkLog.debug(TAG, "location got. size=${list.size}")

                state.changeStatus(HaasSaveStatusType.EventSaved)

                // An empty batch emits nothing, although EventSaved has already been set.
                list.lastOrNull()?.let {
                    send(it)
                }
            }

            // Set only after getData returns.
            state.changeStatus(HaasSaveStatusType.EventFinished)
            SdkLog.debug(TAG, "finished.")
        }
    }

    companion object {
        internal const val TAG = "SaveHaasLocationUseCase"
    }
}
