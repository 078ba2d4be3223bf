/*
 * Wraps location updates in a cold channelFlow, so each collection runs the whole sequence again.
 * It reports EventStarted to the shared status holder, then stops with LocationDisabled if
 * location services are off. Otherwise it forwards the last location of each of the first nine
 * updates and reports EventFinished.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.domain

import android.content.Context
import android.location.Location
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSaveLocationStatusType
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepository
import jp.co.weltalin.android.haas.storevisit.predict.common.data.LocationRepositoryImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take

/**
 * 位置情報の更新を指定回数まで取得し、Locationとして通知する
 */
internal class SaveSvLocationUseCase(
    private val context: Context,
    private val state: HaasSdkSvState,
    private val locationRepository: LocationRepository = LocationRepositoryImpl(context),
) : UseCase<Unit, Flow<Location>>() {

    companion object {
        private val TAG = SaveSvLocationUseCase::class.java.simpleName
        /**
         * Caps how many update results are taken. Null results, or results without lastLocation,
         * still count toward the nine, so fewer than nine locations may be sent.
         */
        private const val EXECUTION_COUNT = 9
    }

    override suspend fun execute(parameter: Unit): Flow<Location> {
        return channelFlow {
            SdkLog.debug(TAG, "execute")
            state.changeStatus(SvSaveLocationStatusType.EventStarted)

            // ロケーションサービスが有効かチェック
            if (!isLocationEnabled(context)) {
                state.changeStatus(SvSaveLocationStatusType.LocationDisabled)
                SdkLog.debug(TAG, "location disabled.")
                // Returning here ends the flow with no items and skips EventFinished, so
                // LocationDisabled stays the last reported status.
                return@channelFlow
            }

            // 位置情報を取得して送信
            locationRepository.getLocationUpdates()
                .take(EXECUTION_COUNT)
                .collect {
                    // Results with no lastLocation are dropped silently instead of ending the
                    // flow.
                    it?.lastLocation?.let { location ->
                        send(location)
                    }
                }

            // Reached only after take has received nine results or the repository flow completes
            // sooner. If that flow never completes and yields fewer than nine results, this status
            // is never set.
            state.changeStatus(SvSaveLocationStatusType.EventFinished)
            SdkLog.debug(TAG, "finished.")
        }
    }
}
