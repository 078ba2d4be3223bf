/*
 * Gives callers one entry point for stored payloads: saving, reading, deleting and purging by key
 * version go to the local source, and sending goes to the network source. Nothing here links the
 * two, so a caller that wants to upload and then remove a row must send, check the returned flag,
 * and then call deleteData with the stored row itself.
 */
package jp.co.weltalin.android.haas.agoop.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.agoop.data.database.AgoopDsbTable
import jp.co.weltalin.android.haas.agoop.model.AgoopNetworkingLoggingDsbData

internal class AgoopDsbRepository(context: Context) {

    private val networkDataSource = NetworkDsbAgoopDataSource()
    private val localDataSource = LocalDsbAgoopDataSource(context)

    /**
     * agoopDsbTableにデータの保存を行う
     */
    suspend fun saveData(dsbData: AgoopNetworkingLoggingDsbData) {
        localDataSource.saveRecord(dsbData)
    }

    /**
     * agoopデータの読み込みを行う
     */
    suspend fun getData(limit: Long): List<AgoopDsbTable> {
        // Yields an empty list rather than an error when the read does not succeed.
        return localDataSource.getData(limit)
    }

    /**
     * agoopデータの送信を行う
     * 同期的にサーバに送信し成否を返す
     */
    suspend fun sendData(dsbData: AgoopNetworkingLoggingDsbData): Boolean {
        return networkDataSource.sendData(dsbData)
    }

    /**
     * 送信済みのagoopデータの削除を行う
     */
    suspend fun deleteData(table: AgoopDsbTable) {
        localDataSource.deleteData(table)
    }

    /**
     * 古いキーバージョンのデータを削除する
     */
    suspend fun deleteOldKey(currentKeyVersion: String) {
        localDataSource.deleteOldKey(currentKeyVersion)
    }
}
