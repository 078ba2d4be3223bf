/*
 * Keeps one local, one remote and one surrounding point source, all built from the given context,
 * and hands each call to exactly one of them. Local storage takes new readings, lists unsent
 * points and records send times. The remote source uploads a single Point with a token map. The
 * repository holds no state of its own beyond these three sources.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.repository

import android.content.Context
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.storevisit.common.model.PointData
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot
import jp.co.weltalin.storevisit.moment.common.entity.Point
import kotlinx.coroutines.flow.Flow

class PointRepository(
    context: Context,
    val state: HaasSdkSvState
) {
    private val surroundingDataSource =
        SurroundingPointDataSource(context, state)
    private val localDataSource = LocalPointDataSource(context)
    private val remoteDataSource = NetworkPointDataSource(LoggerEvent(context))

    /**
     * Spreads the PointData fields into the local source's positional arguments; the Long it
     * returns comes straight from that source.
     */
    suspend fun addData(data: PointData): Long {
        return localDataSource.addData(data.wifi, data.ble, data.gps, data.sensorData, data.createTime)
    }

    /**
     * This overload is picked by its argument types: a Point with a token map goes to the network
     * source rather than to local storage.
     */
    suspend fun addData(point: Point, token: Map<String, String>): Boolean {
        return remoteDataSource.addData(point, token)
    }

    suspend fun deleteData(timestamp: Long) {
        localDataSource.deleteData(timestamp)
    }

    suspend fun deleteSentData() {
        localDataSource.deleteSentData()
    }

    /**
     * The surrounding source receives the myspot list and the SDK state it was built with.
     */
    suspend fun getData(myspot: List<Myspot>): Flow<PointData> {
        return surroundingDataSource.getData(myspot)
    }

    suspend fun getUnsentData(count: Long, fromTime: Long): List<Point> {
        return localDataSource.getUnsentData(count, fromTime)
    }

    suspend fun updateSendTime(id: Long, sendTime: Long): Int {
        return localDataSource.updateSendTime(id, sendTime)
    }
}
