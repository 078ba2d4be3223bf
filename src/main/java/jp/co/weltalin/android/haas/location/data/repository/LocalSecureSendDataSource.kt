/*
 * Stores device locations in a local database as encrypted coordinate text, reads them back, and
 * deletes rows by id or by age. Every method runs its database work through DBExecutor.execute and
 * then unwraps the Result: a Success gives the data, and any other result gives an empty list or
 * zero. Each row keeps the ciphertext together with the key version that the encoder reports.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import android.location.Location
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.network.TextEncoder
import jp.co.weltalin.android.haas.location.data.database.DBExecutor
import jp.co.weltalin.android.haas.location.data.database.SecuredHaasGpsTable

class LocalSecureSendDataSource(private val context: Context) {

    suspend fun addData(locations: List<Location>) {
        DBExecutor.execute(context) {
            val dao = it.getSecureHaasGpsDao()
            // Each location is stored as encrypted "lat=..,lon=.." text
            val tables = locations.map { location ->
                val text = "lat=${location.latitude},lon=${location.longitude}"
                val encoded = TextEncoder(context, KEYSTORE_ALIAS, API_KEY_NAME).encode(text)
                SecuredHaasGpsTable(
                    g = encoded.text,
                    acc = location.accuracy,
                    ts = location.time / 1000,
                    time = location.time,
                    keyVersion = encoded.keyVersion
                )
            }
            // The list is spread into varargs, so all rows built from this call go to one
            // insertAll.
            dao.insertAll(*tables.toTypedArray())
        }
    }

    /**
     * A non-Success result or null data both end up as an empty list.
     */
    suspend fun getData(): List<SecuredHaasGpsTable> {
        return DBExecutor.execute(context) {
            it.getSecureHaasGpsDao().find()
        }.let {
            if (it is Result.Success) {
                it.data
            } else null
        } ?: emptyList()
    }

    /**
     * Returns the count that deleteById reports, or 0 when the result is not a Success.
     */
    suspend fun deleteBySent(idList: List<Int>): Int {
        return DBExecutor.execute(context) {
            it.getSecureHaasGpsDao().deleteById(idList)
        }.let {
            if (it is Result.Success) {
                it.data!!
            } else 0
        }
    }

    /**
     * expire is passed unchanged to the DAO, which decides its unit and meaning.
     */
    suspend fun deleteExpiredCache(expire: Int): Int {
        return DBExecutor.execute(context) {
            it.getSecureHaasGpsDao().deleteExpiredCache(expire)
        }.let {
            if (it is Result.Success) {
                it.data!!
            } else 0
        }
    }

    companion object {
        private const val KEYSTORE_ALIAS = "yssens.yssenslocation.haas_sdk"
        private const val API_KEY_NAME = "hs"
    }
}
