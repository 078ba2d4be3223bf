/*
 * Returns the user's myspots, preferring the locally stored copy. Otherwise it fetches them with
 * the token, converts them to the local model, and saves that converted list before returning the
 * same list.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot

internal class MyspotRepository(context: Context) {
    private val remoteDataSource = NetworkMyspotDataSource()
    private val localDataSource = LocalMyspotDataSource(context)

    suspend fun getMyspot(token: String?): List<Myspot> {
        localDataSource.getMyspot()?.let {
            return it
        }

        // With no token nothing can be fetched, so an empty list is returned and nothing is
        // stored.
        token ?: return emptyList()

        // A failed request keeps nothing, so the next run asks again.
        val remote = remoteDataSource.getMyspot(token) ?: return emptyList()
        return MyspotRepositoryKt.toLocalData(remote).also {
                SdkLog.debug(TAG, "myspot update: $it")
                localDataSource.updateMyspot(it)
            }
    }

    companion object {
        private val TAG = MyspotRepository::class.java.simpleName
    }
}
