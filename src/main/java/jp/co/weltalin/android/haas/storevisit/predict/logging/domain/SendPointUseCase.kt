package jp.co.weltalin.android.haas.storevisit.predict.logging.domain

import android.content.Context
import java.util.Date
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendPointStatusType
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository.PointRepository
import jp.co.weltalin.storevisit.moment.MomentExtractor

/**
 * Sends the saved points not sent yet: they are grouped into stays (MomentExtractor), one
 * representative point per stay is sent with the options; when every send went through the points
 * are dropped, else they stay for the next run.
 */
internal class SendPointUseCase(
    private val context: Context,
    private val state: HaasSdkSvState
) : UseCase<SendPointUseCaseParameter, Unit>() {

    private val pointRepository = PointRepository(context, state)
    private val preference = SdkPreferences(context)

    override suspend fun execute(parameter: SendPointUseCaseParameter) {
        state.changeStatus(SvSendPointStatusType.EventStarted)
        val points = pointRepository.getUnsentData(0, Long.MAX_VALUE)
        if (points.isEmpty()) {
            state.changeStatus(SvSendPointStatusType.DataEmpty)
            state.changeStatus(SvSendPointStatusType.EventFinished)
            return
        }
        var allSent = true
        MomentExtractor.extract(points).forEach { point ->
            if (pointRepository.addData(point, parameter.option)) {
                preference.sendDataCount += 1
                state.changeStatus(SvSendPointStatusType.EventSent)
                state.sendPoint(Date(point.time))
            } else {
                allSent = false
                state.changeStatus(SvSendPointStatusType.EventError)
            }
        }
        if (allSent) {
            // Only the points read above go (created up to the newest of them); a point saved
            // meanwhile stays for the next run.
            pointRepository.deleteData(points.maxOf { it.time } + 1)
        }
        SdkLog.debug(TAG, "sent ${points.size} points, all sent: $allSent")
        state.changeStatus(SvSendPointStatusType.EventFinished)
    }

    companion object {
        private const val TAG = "SendPointUseCase"
    }
}
