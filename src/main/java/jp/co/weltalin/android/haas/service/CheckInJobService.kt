/*
 * Runs a single check-in as a scheduled job. onCreate builds a check-in state and a CheckInUseCase
 * around it. onStartJob reads gid, floor, position, a send flag and a cassette name from the job
 * extras and hands them to the use case on an IO coroutine scope, and the use case's completion
 * callback calls jobFinished. onStopJob and onDestroy cancel that work through the shared
 * SupervisorJob.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobService
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.domain.CheckInUseCase
import jp.co.weltalin.android.haas.storevisit.checkin.domain.CheckInUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.checkin.model.CassetteType
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.util.CheckinServiceType
import jp.co.weltalin.android.haas.util.HaasSdkCheckinState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * Haas Sdk Check In Service
 */
internal class CheckInJobService : JobService() {
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)
    private lateinit var checkInUseCase: CheckInUseCase
    private lateinit var state: HaasSdkSvState

    /**
     * @param value cassette string
     * @return Cassette
     */
    private fun toCassette(value: String?): CassetteType {
        // Any value other than the Super string, including null or an unknown name, falls back to
        // Experiment.
        return if (value == CassetteType.Super.value) {
            CassetteType.Super
        } else {
            CassetteType.Experiment
        }
    }

    override fun onCreate() {
        super.onCreate()
        state = HaasSdkCheckinState(CheckinServiceType.CheckInJobService, null)
        checkInUseCase = CheckInUseCase(this, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")

        // A null params or any other job id makes the job do nothing; returning false tells the
        // system no work is pending.
        if (params?.jobId != 1941690001) return false

        val gid = params.extras.getString(EXTRA_GID)
        // getInt returns 0 when the extra is absent, so a missing floor or position becomes 0.
        val floor = params.extras.getInt(EXTRA_FLOOR)
        val position = params.extras.getInt(EXTRA_POSITION)
        // A missing send flag defaults to 1, so sending stays on unless the extra holds a value
        // other than 1.
        val sendEnabled = params.extras.getInt(EXTRA_SEND_ENABLED, 1) == 1
        val cassette = toCassette(params.extras.getString(EXTRA_CASSETTE))

        gid?.let {
            checkInUseCase.invoke(
                ioScope,
                CheckInUseCaseParameter(
                    gid = it,
                    floor = floor,
                    position = position,
                    accessToken = "accessToken",
                    sendToServer = sendEnabled,
                    cassette = cassette
                )
            ) {
                jobFinished(params, false)
            }
            // Returning true keeps the job open until the callback above calls jobFinished, with
            // rescheduling turned off.
            return true
        }
        // Without a gid no check-in starts, so the job ends at once.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // cancelChildren stops running check-ins but leaves job usable for later starts, while
        // onDestroy cancels job itself; returning false asks the system not to reschedule.
        job.cancelChildren()
        return false
    }

    companion object {
        private const val TAG = "CheckInJobService"
        const val EXTRA_GID = "gid"
        const val EXTRA_FLOOR = "floor"
        const val EXTRA_POSITION = "position"
        const val EXTRA_ACCESS_TOKEN = "access_token"
        const val EXTRA_SEND_ENABLED = "send_enabled"
        const val EXTRA_CASSETTE = "cassette"
    }
}
