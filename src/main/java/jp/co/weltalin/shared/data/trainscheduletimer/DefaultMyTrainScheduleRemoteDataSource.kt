package jp.co.weltalin.shared.data.trainscheduletimer

import jp.co.weltalin.shared.network.api.AuthApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import model.CreateTimerRequest
import model.CreateTimerResponse
import model.DeleteTimerRequest
import model.MyTrainSchedule
import model.TrainScheduleUpdateResponse

/**
 * Each call switches to ioDispatcher, so callers may suspend from any dispatcher, including the
 * main one. Errors thrown by authApi are not caught here and reach the caller.
 */
class DefaultMyTrainScheduleRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val authApi: AuthApi,
) : MyTrainScheduleRemoteDataSource {

    override suspend fun createTimer(body: CreateTimerRequest): CreateTimerResponse =
        withContext(ioDispatcher) {
            authApi.createMyTrainSchedule(body)
        }

    override suspend fun updateTimer(body: DeleteTimerRequest): TrainScheduleUpdateResponse =
        withContext(ioDispatcher) {
            authApi.updateMyTrainSchedule(body)
        }

    override suspend fun listTimers(): MyTrainSchedule =
        withContext(ioDispatcher) {
            authApi.getMyTrainScheduleList()
        }
}
