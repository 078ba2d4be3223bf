/*
 * Runs each DAO call inside DBExecutor.execute with the held context. Saving turns a parameter map
 * into one AgoopTable row and then calls deleteOldTime in the same block. Reading returns at most
 * nine rows with the highest ids, and deleting removes one given row or rows from older key
 * versions.
 */
package jp.co.weltalin.android.haas.agoop.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.agoop.data.database.AgoopTable
import jp.co.weltalin.android.haas.agoop.data.database.DBExecutor
import jp.co.weltalin.android.haas.core.model.Result

/** エフェクティブ量子化測位データ保存クラス */
internal class LocalAgoopDataSource(private val context: Context) {

    /** 指定したレコードをデバイスから削除する. */
    suspend fun deleteData(data: AgoopTable) {
        DBExecutor.execute(context) { step ->
            step.agoopDao.delete(data)
        }
    }

    /**
     * @param currentKeyVersion currentKey version
     * データベース内の指定したversionより古いキーで暗号化されたデータを削除する。
     */
    suspend fun deleteOldKey(currentKeyVersion: String) {
        DBExecutor.execute(context) { step ->
            if (currentKeyVersion.isNotBlank()) {
                step.agoopDao.deleteOldKeyVersion(currentKeyVersion)
            }
        }
    }

    suspend fun getData(): List<AgoopTable> {
        val result = DBExecutor.execute(context) { step ->
            step.agoopDao.findWithLimit(GET_LIMIT)
        }
        // Any result other than Success becomes an empty list instead of being passed to the
        // caller.
        return (result as? Result.Success)?.data ?: listOf()
    }

    suspend fun saveRecord(param: HashMap<String, String>) {
        DBExecutor.execute(context) { step ->
            step.agoopDao.insertAll(
                AgoopTable(
                    sensorType = param["sigtype"] ?: "",
                    agopEnc = param["agp_enc"] ?: "",
                    agopData = param["agp_data"] ?: "",
                    timestamp = System.currentTimeMillis(),
                    clientTag = param["__lkeyv"] ?: ""
                )
            )
            step.agoopDao.deleteOldTime()
        }
    }

    companion object {
        private const val GET_LIMIT = 9L
        private val TAG = "LocalAgoopDataSource"
    }
}
