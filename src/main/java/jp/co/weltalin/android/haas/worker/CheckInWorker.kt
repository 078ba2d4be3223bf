/*
 * Reads check-in parameters from its input data and passes them to CheckInUseCase, whose state is
 * tagged as coming from this worker. Only gid is required. Floor, position, the send flag and
 * cassette fall back to defaults when missing. Once execute returns, the worker reports success
 * without looking at any result from it.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.domain.CheckInUseCase
import jp.co.weltalin.android.haas.storevisit.checkin.domain.CheckInUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.util.CheckInServiceType
import jp.co.weltalin.android.haas.util.HaasSdkCheckinState

/**
 * Check In Worker.
 */
internal class CheckInWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val state = HaasSdkCheckinState(CheckInServiceType.CheckInWorker, null)

    /**
     * Built when the worker is constructed, and shares the same state instance.
     */
    private val checkInUseCase = CheckInUseCase(appContext, state)

    override suspend fun doWork(): Result {
        SdkLog.debug(TAG, "doWork.")

        // HaaS関係のデータはnull許容で初期化
        val gid = inputData.getString(EXTRA_GID)
        // Defaults are floor 0 and position 99.
        val floor = inputData.getInt(EXTRA_FLOOR, 0)
        val position = inputData.getInt(EXTRA_POSITION, 99)
        // Sending stays on when the value is missing, and any stored integer other than 1 turns it
        // off.
        val sendEnabled = inputData.getInt(EXTRA_SEND_ENABLED, 1) == 1
        val cassette = inputData.getString(EXTRA_CASSETTE).toCassette()

        // 必須パラメータがnullの場合
        if (gid == null) {
            // A missing gid fails the work before the use case is created or called.
            return Result.failure()
        }

        // HaaS Data
        val haasData = CheckInUseCaseParameter(
            gid = gid,
            floor = floor,
            position = position,
            accessToken = "accessToken",
            sendToServer = sendEnabled,
            cassette = cassette
        )

        // CheckIn Apiを実行
        checkInUseCase.execute(haasData)

        SdkLog.debug(TAG, "doWork finished.")

        return Result.success()
    }

    /**
     * Only an exact match of Super's value gives Super; null and every other string give
     * Experiment.
     */
    private fun String?.toCassette(): CassetteType {
        return when (this) {
            CassetteType.Super.value -> CassetteType.Super
            else -> CassetteType.Experiment
        }
    }

    companion object {
        private const val TAG = "CheckInWorker"

        const val EXTRA_GID = "gid"
        const val EXTRA_FLOOR = "floor"
        const val EXTRA_POSITION = "position"
        const val EXTRA_ACCESS_TOKEN = "access_token"
        const val EXTRA_SEND_ENABLED = "send_enabled"
        const val EXTRA_CASSETTE = "cassette"
    }
}
