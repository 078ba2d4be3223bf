/*
 * Facade over two sources built once at construction. Saving, reading, single-row deletion and
 * old-key purging go to the Room-backed local source with the given context. Sending goes to the
 * network source with the given state.
 */
package jp.co.weltalin.android.haas.agoop.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.agoop.data.database.AgoopTable
import jp.co.weltalin.android.haas.agoop.util.HaasSdkAgoopState

internal class AgoopRepository(context: Context, state: HaasSdkAgoopState) {
    private val networkDataSource = NetworkAgoopDataSource(state)
    private val localDataSource = LocalAgoopDataSource(context)

    suspend fun saveData(ultParam: HashMap<String, String>) =
        localDataSource.saveRecord(ultParam)

    suspend fun getData() = localDataSource.getData()

    /**
     * Unlike the other calls, this one does not suspend, so the send and its status update run on
     * the caller's thread.
     */
    fun sendData(hashMap: HashMap<String, String>) = networkDataSource.sendData(hashMap)

    suspend fun deleteData(ultData: AgoopTable) = localDataSource.deleteData(ultData)

    suspend fun deleteOldKey(currentKeyVersion: String) = localDataSource.deleteOldKey(currentKeyVersion)
}
