/*
 * Sends train schedule timer requests to the remote API by forwarding each call to AuthApi on the
 * injected dispatcher. Each method wraps a single API call in withContext, so callers can suspend
 * on it from any coroutine context. Responses and exceptions are returned to the caller without
 * being caught or converted.
 */
package jp.co.weltalin.shared.data.trainscheduletimer

import jp.co.weltalin.shared.network.api.AuthApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.CreateResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.DeleteTimerRequest
import jp.co.weltalin.shared.network.api.model.transitregistration.GetResponse
import jp.co.weltalin.shared.network.api.model.transitregistration.UpdateResponse

/**
 * Every method switches to ioDispatcher, so the caller's context never runs the network call
 * itself.
 */
class DefaultMyTrainScheduleRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val authApi: AuthApi,
) : MyTrainScheduleRemoteDataSource {

    override suspend fun createTimer(body: CreateTimerRequest): CreateResponse =
        withContext(ioDispatcher) {
            authApi.createTransitregistration(body)
        }

    override suspend fun updateTimer(body: DeleteTimerRequest): UpdateResponse =
        withContext(ioDispatcher) {
            authApi.updateTransitregistration(body)
        }

    override suspend fun listTimers(): GetResponse =
        withContext(ioDispatcher) {
            authApi.getTransitregistration()
        }
}
