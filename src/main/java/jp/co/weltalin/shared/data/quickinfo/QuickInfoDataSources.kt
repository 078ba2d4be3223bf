/*
 * Declares quick info's data layer: a remote source whose signed-in load sends up to two station
 * and direction pairs, device storage for the transit import flag and the PayPay state, and a
 * repository that emits each refresh's result and gives the page parameters.
 */
package jp.co.weltalin.shared.data.quickinfo

import jp.co.weltalin.shared.data.quickinfo.model.QuickInfoResult
import jp.co.weltalin.shared.datastore.api.model.QuickInfoSettings
import jp.co.weltalin.shared.datastore.api.model.TransitBucket
import jp.co.weltalin.shared.network.api.model.assisttabbff.QuickInfoResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

interface QuickInfoRemoteDataSource {
    suspend fun loadNoAuth(localjis: String?, refresh: Boolean): QuickInfoResponse

    /**
     * Ids come in numbered pairs, a station with its direction, and any of them may be null.
     */
    suspend fun loadAuth(
        localjis: String?,
        stationId1: String?,
        directionId1: String?,
        stationId2: String?,
        directionId2: String?,
        refresh: Boolean,
    ): QuickInfoResponse
}

interface QuickInfoLocalDataSource {
    /**
     * TransitBucket.defaultValue() has isEnabled true.
     */
    val transitRegistrationAutoFetchFlow: Flow<TransitBucket>

    suspend fun updateTransitRegistrationAutoFetch(value: TransitBucket)

    val payPayStatusFlow: Flow<QuickInfoSettings>

    suspend fun updatePayPayStatus(value: QuickInfoSettings)
}

interface QuickInfoRepository {
    suspend fun getPayPayPageParam(): String

    /** Each refresh's result; nothing is replayed. */
    fun getQuickInfoFlow(): SharedFlow<QuickInfoResult>

    suspend fun getTransitPageParam(): String

    suspend fun refresh(localjis: String, forceRefresh: Boolean, isTransitRegistrationBucketTest: Boolean)
}
