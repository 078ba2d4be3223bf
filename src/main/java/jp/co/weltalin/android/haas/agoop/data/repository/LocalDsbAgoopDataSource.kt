/*
 * Stores payloads as table rows, running each database action in a block that DBExecutor gives a
 * database handle. Saving turns a payload into one row stamped with the current time and then
 * prunes old rows. Reading returns at most limit rows, and any result that is not Result.Success
 * becomes an empty list.
 */
package jp.co.weltalin.android.haas.agoop.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.agoop.data.database.AgoopDsbTable
import jp.co.weltalin.android.haas.agoop.data.database.DBExecutor
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkingLoggingDsbData
import jp.co.weltalin.android.haas.core.model.Result

internal class LocalDsbAgoopDataSource(private val context: Context) {

    /**
     * agoopDsbTableにデータの保存を行う
     */
    suspend fun saveRecord(dsbData: AgoopNetworkingLoggingDsbData) {
        DBExecutor.execute(context) { database ->

            val data = dsbData.r.first()
            // The id is passed as 0, and the save time is read from the wall clock in
            // milliseconds.
            val agoopDsbTable = AgoopDsbTable(
                0L,
                data.d,
                data.data.__lsdkv,
                data.data.agp_enc,
                data.data.agp_data,
                data.data.service,
                System.currentTimeMillis(),
                data.data.__lkeyv
            )
            database.agoopDsbDao.insertAll(arrayOf(agoopDsbTable))
            // Pruning runs in the same block right after the insert, so the new row is pruned
            // along with the rest.
            database.agoopDsbDao.deleteOldTime()
        }
    }

    /**
     * agoopDsbTableにデータの読み込みを行う
     */
    suspend fun getData(limit: Long): List<AgoopDsbTable> {
        val data = DBExecutor.execute(context) { database ->
            database.agoopDsbDao.findWithLimit(limit)
        } as? Result.Success
        return data?.data ?: listOf()
    }

    /**
     * 送信したagoopデータの削除を行う
     */
    suspend fun deleteData(data: AgoopDsbTable) {
        DBExecutor.execute(context) { database ->
            database.agoopDsbDao.delete(arrayOf(data))
        }
    }

    suspend fun deleteOldKey(currentKeyVersion: String) {
        DBExecutor.execute(context) { database ->
            if (currentKeyVersion.isBlank()) {
                // A blank version skips the purge, so deleteOldKeyVersion is never called with an
                // empty key.
                return@execute
            }
            database.agoopDsbDao.deleteOldKeyVersion(currentKeyVersion)
        }
    }

    companion object {
        private const val TAG = "LocalDsbAgoopDataSource"
    }
}
