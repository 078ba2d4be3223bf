/*
 * Returns the force-stop response from the local cache when that cache is fresh and holds a value,
 * and otherwise fetches it through the network data source.
 */
package jp.co.weltalin.android.haas.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.data.ForceStopApiResponse

internal class ForceStopRepository(val context: Context) {
    private val localDataSource = LocalForceStopDataSource(context)
    private val remoteDataSource = NetworkForceStopDataSource(context)

    suspend fun getForceStop(): ForceStopApiResponse? {
        // A fresh local entry with no stored JSON also yields null, which sends the request to the
        // network.
        return localDataSource.get() ?: remoteDataSource.get()
    }
}
