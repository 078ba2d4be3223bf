/*
 * Runs one point-saving session as a flow that does nothing until it is collected. It reports each
 * step to the shared HaasSdkSvState and stops early when the send count has reached its limit or
 * location is off. Otherwise it fetches Myspot data with the access token and passes it to
 * PointRepository. Up to ten readings are each stored with the current app state and timestamped
 * in preferences. For each one that has a last GPS location, that location is emitted to the
 * collector.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.domain

import android.content.Context
import android.location.Location
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSavePointStatusType
import jp.co.weltalin.android.haas.storevisit.common.util.getAppState
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.MyspotRepository
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.PointRepository
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.take

internal class SavePointUseCase(
    private val context: Context,
    private val state: HaasSdkSvState
) : UseCase<SavePointUseCaseParameter, Flow<Location>>() {

    companion object {
        internal const val TAG = "SavePointUseCase"

        /** データを10件保存するまで */
        private const val SENSOR_SAVE_COUNT = 10
    }

    private val pointRepository = PointRepository(context, state)
    private val myspotRepository = MyspotRepository(context)
    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: SavePointUseCaseParameter): Flow<Location> =
        channelFlow {
            SdkLog.debug(TAG, "execute")

            state.changeStatus(SvSavePointStatusType.EventStarted)

            // Once 300 or more sends are counted, the session ends after EventLimit without
            // emitting, and EventFinished is not reported.
            if (preference.sendDataCount >= 300) {
                state.changeStatus(SvSavePointStatusType.EventLimit)
                return@channelFlow
            }

            if (!isLocationEnabled(context)) {
                state.changeStatus(SvSavePointStatusType.LocationDisabled)
                SdkLog.debug(TAG, "location disabled.")
                return@channelFlow
            }

            val myspots = myspotRepository.getMyspot(parameter.accessToken)

            // take stops collection after the tenth reading, so EventSaved is reported at most ten
            // times per session.
            pointRepository.getData(myspots)
                .take(SENSOR_SAVE_COUNT).collect { data ->
                    val historyId = pointRepository.addData(data, getAppState())
                    SdkPreferences(context).lastSavedTimestamp = System.currentTimeMillis()
                    SdkLog.debug(TAG, "data saved. historyId=$historyId")

                    state.changeStatus(SvSavePointStatusType.EventSaved)

                    // Readings without GPS data or a last location are still saved but emit
                    // nothing.
                    data.gps?.lastLocation?.let { location ->
                        send(location)
                    }
                }

            state.changeStatus(SvSavePointStatusType.EventFinished)
            SdkLog.debug(TAG, "finished")
        }
}
