/*
 * Connects a live location stream with local storage. `getLocationUpdates` hands out the
 * surrounding data source's flow unchanged. Storage, state updates and deletions go straight to
 * the local data source. `encrypt` copies a `Location` into `GpsData`, turns it into JSON with a
 * shared Moshi adapter and passes the string to the local source, and `decrypt` runs the same path
 * backwards. The delete methods work out their cutoff as the current clock minus a fixed retention
 * period. The secondary constructor builds both sources from one `Context`.
 */
package jp.co.weltalin.android.haas.storevisit.predict.common.data

import android.content.Context
import android.location.Location

import com.google.android.gms.location.LocationResult
import com.squareup.moshi.JsonAdapter

import java.util.concurrent.TimeUnit

import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.storevisit.predict.area.data.database.PredictStateAreaTable
import jp.co.weltalin.android.haas.storevisit.predict.common.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.predict.common.model.GpsData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.SdkPreferences
import jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database.PredictStatePolygonTable

import kotlinx.coroutines.flow.Flow

/**
 * センサー系と処理系の橋渡し
 */
internal class LocationRepositoryImpl(
    private val surroundingDataSource: SurroundingLocationDataSource,
    private val localDataSource: LocalLocationDataSource
) : LocationRepository {

    constructor(context: Context) : this(
        SurroundingLocationDataSource(context),
        LocalLocationDataSource(context, SdkPreferences(context))
    )

    override suspend fun updateState(state: PredictStatePolygonTable) {
        localDataSource.updateState(state)
    }

    override suspend fun updateState(state: PredictStateAreaTable) {
        localDataSource.updateState(state)
    }

    override suspend fun addData(gps: GpsTable) {
        localDataSource.addData(gps)
    }

    /**
     * Returns null when the local source gives back no JSON; otherwise returns whatever the
     * adapter parses, and `fromJson` can itself return null.
     */
    override fun decrypt(encryptedData: String): GpsData? {
        val jsonData = localDataSource.decrypt(encryptedData)
        return if (jsonData != null) adapter.fromJson(jsonData) else null
    }

    override suspend fun deleteAllData() {
        localDataSource.deleteAllData()
    }

    override suspend fun deleteOldData() {
        // The cutoff is one day (86,400,000 ms) before now: at a clock of 100,000,000 ms, the
        // local source gets 13,600,000 as `until`.
        val until = System.currentTimeMillis() - CACHE_EXPIRED_TIME
        localDataSource.deleteData(until)
    }

    override suspend fun deletePredictedData() {
        // Predicted rows use the shorter six-hour window: 21,600,000 ms before now.
        val until = System.currentTimeMillis() - PREDICTED_CACHE_EXPIRED_TIME
        localDataSource.deletePredictedData(until)
    }

    override fun encrypt(location: Location): String? {
        // Only time, latitude, longitude, accuracy, altitude and speed are copied, in the order
        // `GpsData`'s constructor takes them; no other `Location` field reaches storage.
        val jsonData = adapter.toJson(
            GpsData(
                location.time,
                location.latitude,
                location.longitude,
                location.accuracy,
                location.altitude,
                location.speed
            )
        )
        return localDataSource.encrypt(jsonData)
    }

    override suspend fun getDataLatest(from: Long, to: Long): GpsTable? =
        localDataSource.getDataLatest(from, to)

    override suspend fun getDataNotPredictArea(limit: Int): List<GpsTable> =
        localDataSource.getDataNotPredictArea(limit)

    override suspend fun getDataNotPredictPolygon(limit: Int): List<GpsTable> =
        localDataSource.getDataNotPredictPolygon(limit)

    override suspend fun getLocationUpdates(): Flow<LocationResult?> {
        return surroundingDataSource.getData()
    }

    override suspend fun updateAllAreaPredicted() {
        localDataSource.updateAllAreaPredicted()
    }

    override suspend fun updateAllPolygonPredicted() {
        localDataSource.updateAllPolygonPredicted()
    }

    companion object {

        /**
         * Created on first use and held in the companion object, so every instance shares one
         * adapter.
         */
        private val adapter: JsonAdapter<GpsData> by lazy {
            OBJECT_MAPPER.adapter(GpsData::class.java)
        }

        /**
         * Retention periods in milliseconds: predicted data for six hours, all data for one day.
         */
        private val PREDICTED_CACHE_EXPIRED_TIME = TimeUnit.HOURS.toMillis(6)
        private val CACHE_EXPIRED_TIME = TimeUnit.DAYS.toMillis(1)
    }
}
