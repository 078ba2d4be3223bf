/*
 * Runs one save cycle. It checks the send limit and location, fetches myspot with the access
 * token, then stores up to SENSOR_SAVE_COUNT items of point data for it. Status moves from
 * EventStarted through zero or more EventSaved to EventFinished, while a stopped run ends on
 * EventLimit or LocationDisabled without EventFinished.
 */
package jp.co.weltalin.android.haas.storevisit.logging.domain

import android.content.Context

import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.isLocationEnabled
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSavePointStatusType
import jp.co.weltalin.android.haas.storevisit.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.logging.data.repository.MyspotRepository
import jp.co.weltalin.android.haas.storevisit.logging.data.repository.PointRepository

import kotlinx.coroutines.flow.take

/**
 * イベント保存用 Usecase<br></br>
 * accessToken でマイスポットを取得し、取得したポイントデータを保存する
 *
 */
internal class SavePointUseCase(
    private val context: Context,
    private val state: HaasSdkSvState
) :
    UseCase<SavePointUseCaseParameter, Unit>() {
    private val pointRepository: PointRepository = PointRepository(context, state)
    private val myspotRepository: MyspotRepository = MyspotRepository(context)
    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: SavePointUseCaseParameter) {
        SdkLog.debug(TAG, "execute")
        state.changeStatus(SvSavePointStatusType.EventStarted)

        // The limit is inclusive: a count of 299 lets the run go on, while 300 stops it before the
        // location check.
        if (preference.sendDataCount >= 300) {
            state.changeStatus(SvSavePointStatusType.EventLimit)
            return
        }
        if (!context.isLocationEnabled()) {
            state.changeStatus(SvSavePointStatusType.LocationDisabled)
            SdkLog.debug(TAG, "location disabled.")
            return
        }

        // take cuts the flow after 10 emissions even if more would follow; fewer emissions end the
        // loop sooner.
        myspotRepository.getMyspot(parameter.accessToken)
            .let {
                pointRepository.getData(it).take(SENSOR_SAVE_COUNT)
            }
            .collect { send ->
                val historyId = pointRepository.addData(send)

                SdkPreferences(context).lastSavedTimestamp = System.currentTimeMillis()
                SdkLog.debug(TAG, "data saved. historyId=$historyId")

                state.changeStatus(SvSavePointStatusType.EventSaved)
            }

        // Reached only when collect completes; an exception while fetching or saving skips it.
        state.changeStatus(SvSavePointStatusType.EventFinished)
        SdkLog.debug(TAG, "finished")
    }

    companion object {
        val SENSOR_SAVE_COUNT = 10
        internal const val TAG = "SavePointUseCase"
    }
}
