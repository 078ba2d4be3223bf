/*
 * Fetches the delivery linked status from the server through the authenticated API, moving the
 * call onto the injected IO dispatcher so that callers can invoke it from any coroutine context.
 */
package jp.co.weltalin.shared.data.deliverylinkedstatus

import jp.co.weltalin.shared.network.api.model.deliverylinkedstatus.DeliveryLinkedStatusResponse
import jp.co.weltalin.shared.network.api.AuthApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class DefaultDeliveryLinkedStatusRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val authApi: AuthApi,
) : DeliveryLinkedStatusRemoteDataSource {
    /**
     * The caller suspends until the request finishes; forceRefresh is passed through unchanged,
     * and any exception from AuthApi propagates to the caller.
     */
    override suspend fun authLoad(forceRefresh: Boolean): DeliveryLinkedStatusResponse = withContext(ioDispatcher) {
        authApi.getDeliveryLinkedStatus(forceRefresh)
    }
}
