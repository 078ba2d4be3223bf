/*
 * Wraps the history DAO in suspend calls that each run one database operation through DBExecutor
 * and unwrap the Result it returns. Sensor, Wi-Fi and GPS readings are stored by addData. Unsent
 * rows between two bounds are read back as Point objects and stamped through updateSendTime. They
 * are purged by deleteData or deleteSentData. A result that is not Result.Success becomes a
 * default value instead of an error: 0L, 0 or an empty list.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.repository

import android.content.Context
import android.net.wifi.ScanResult
import com.google.android.gms.location.LocationResult
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.predict.logging.data.database.DBExecutor
import jp.co.weltalin.android.haas.storevisit.predict.logging.util.toPoint
import jp.co.weltalin.storevisit.moment.common.entity.Point

class LocalPointDataSource(private val context: Context) {
    /**
     * Passes db into the DAO so the history row and its sensor data are inserted inside one
     * transaction.
     */
    suspend fun addData(
        wifi: List<ScanResult>?,
        gps: LocationResult?,
        sensor: SerializeSensorData?,
        createTime: Long,
        appState: AppState?,
    ): Long {
        (
            DBExecutor.execute(context) { db ->
                db.historyDao.insertHistoryAndSensorInTransaction(
                    db,
                    wifi,
                    gps,
                    sensor,
                    createTime,
                    appState,
                )
            } as? Result.Success
            )?.let { return it.data }
        // Any non-Success result reaches this line and gives 0L instead of throwing.
        return 0L
    }

    /**
     * Any Result from DBExecutor is dropped here, so callers get no value or status back.
     */
    suspend fun deleteData(to: Long) {
        DBExecutor.execute(context) { db ->
            db.historyDao.deleteDataInTransaction(db, to)
        }
    }

    suspend fun deleteSentData() {
        DBExecutor.execute(context) { db ->
            db.historyDao.deleteSentDataInTransaction(db)
        }
    }

    /**
     * Each stored row is mapped with toPoint. A failed call or null data gives an empty list.
     */
    suspend fun getUnsentData(from: Long, to: Long): List<Point> {
        (
            DBExecutor.execute(context) { db ->
                db.historyDao.findUnsentPointData(from, to)
            } as? Result.Success
            )?.data?.let { pointList ->
            return pointList.map { it.toPoint() }
        }

        return listOf()
    }

    suspend fun updateSendTime(from: Long, to: Long): Int {
        (
            DBExecutor.execute(context) { db ->
                db.historyDao.updateSendTime(from, to)
            } as? Result.Success
            )?.let { return it.data }
        // This is the fallback when the call is not Result.Success. Otherwise the method returns
        // the DAO's Int unchanged.
        return 0
    }
}
