/*
 * Implements the check-in delete, post and put calls by building a client for one fixed base URL
 * and delegating each call to the generated implementation of the same CheckInApiProtocol
 * interface.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.data.network

import jp.co.weltalin.android.haas.core.util.ApiBuilder

import kotlinx.coroutines.Deferred

import retrofit2.Response

internal object CheckInApi : CheckInApiProtocol {
    private const val URL = "https://sv-experiment.example/v1"

    override fun deleteAsync(
        uuid: String,
        appId: String,
        params: CheckInApiDeleteParameter
    ): Deferred<Response<Unit>> {
        // A new client and proxy are built on every call, and nothing is cached between requests.
        return ApiBuilder.build(URL).create(CheckInApiProtocol::class.java).deleteAsync(uuid, appId, params)
    }

    override fun postAsync(appId: String, params: CheckInApiPostParameter): Deferred<Unit> {
        return ApiBuilder.build(URL).create(CheckInApiProtocol::class.java).postAsync(appId, params)
    }

    override fun putAsync(
        uuid: String,
        appId: String,
        params: CheckInApiPutParameter
    ): Deferred<Response<Unit>> {
        return ApiBuilder.build(URL).create(CheckInApiProtocol::class.java).putAsync(uuid, appId, params)
    }
}
