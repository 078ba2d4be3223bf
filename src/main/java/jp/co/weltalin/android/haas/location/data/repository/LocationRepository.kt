package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import android.location.Location
import jp.co.weltalin.android.haas.location.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.database.SecuredHaasGpsTable
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState

/**
 * HAAS locations: sampled around now, kept encrypted in the local table, sent through the secure
 * route. Each send that the server accepted counts towards the hourly send limit.
 */
internal class LocationRepository(context: Context, state: HaasSdkHaasState) {

    private val surroundingDataSource = SurroundingLocationDataSource(context, state)
    private val localDataSource = LocalSecureSendDataSource(context)
    private val networkDataSource = NetworkSecureSendDataSource(context)
    private val preferences = SdkPreferences(context)

    suspend fun getData(callback: suspend (List<Location>) -> Unit) = surroundingDataSource.getData(callback)

    suspend fun addData(locations: List<Location>) = localDataSource.addData(locations)

    suspend fun getLocalSecuredData(): List<SecuredHaasGpsTable> = localDataSource.getData()

    /** Keeps the cache under [CACHE_LIMIT] rows by dropping the oldest ones. */
    suspend fun deleteExpiredCache(): Int = localDataSource.deleteExpiredCache(CACHE_LIMIT)

    /** Sends the rows; returns the ids the server accepted. */
    suspend fun postData(locations: List<SecuredHaasGpsTable>, deviceId: String, userToken: String?): List<Int> =
        networkDataSource.addData(locations, deviceId, userToken.orEmpty()).also {
            if (it.isNotEmpty()) preferences.sendDataCount += 1
        }

    suspend fun deleteBySent(sent: List<Int>): Int = localDataSource.deleteBySent(sent)

    companion object {
        private const val CACHE_LIMIT = 1000
    }
}
