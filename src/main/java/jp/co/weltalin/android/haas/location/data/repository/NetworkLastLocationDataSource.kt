/*
 * Sends one location as a JSON log record through the logger returned by
 * DomainRegistry.getInstance(). send puts several values into a map: a fresh random id, the fix
 * time and the current time in seconds, the service key, the coordinates rounded to three
 * decimals, the accuracy and a fixed version entry. It then turns the map into a JSON string and
 * passes it to sendLog with fixed token, project and dataset values. Nothing is kept between
 * calls.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.location.Location
import jp.co.weltalin.android.yas.core.DomainRegistry
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.TimeUnit

class NetworkLastLocationDataSource {
    private val coreLogger = DomainRegistry.getInstance()

    fun send(
        location: Location,
        serviceKey: String
    ) {
        val geo_ts = location.time / 1000
        // Taken at call time, so for an old fix send_ts is later than geo_ts.
        val geo_send_ts = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        // Coordinates are rounded to three decimal places
        val lat = Math.rint(location.latitude * 1000.0) / 1000.0
        // For example, 35.68149 times 1000 gives 35681.49, rint gives 35681, and dividing by 1000
        // gives 35.681. Math.rint sends exact halves to the even neighbour.
        val lon = Math.rint(location.longitude * 1000.0) / 1000.0
        val accuracy = location.accuracy
        // The keys here are the JSON field names the receiver gets.
        val d = hashMapOf(
            KEY_ID to UUID.randomUUID().toString(),
            KEY_GEO_TIMESTAMP to geo_ts,
            KEY_SEND_TIMESTAMP to geo_send_ts,
            KEY_SERVICE to serviceKey,
            KEY_LIMIT_LATITUDE to lat,
            KEY_LIMIT_LONGITUDE to lon,
            KEY_ALL_ACCURACY to accuracy,
            "__lsdkv" to "2.1.1"
        )
        coreLogger.sendLog(
            CORE_LOGGER_TOKEN_PROD,
            PROJECT_SILOP_PROD,
            DATASET,
            JSONObject(d.toMap()).toString()
        )
    }

    companion object {
        private const val TAG = "NetworkLastLocationDataSource"
        private const val KEY_ID = "id"
        private const val KEY_GEO_TIMESTAMP = "geo_ts"
        private const val KEY_SEND_TIMESTAMP = "send_ts"
        private const val KEY_SERVICE = "srv"
        private const val KEY_LIMIT_LATITUDE = "lat"
        private const val KEY_LIMIT_LONGITUDE = "lon"
        private const val KEY_ALL_ACCURACY = "acc"
        private const val PROJECT_SILOP_PROD = "yjnotification"
        private const val PROJECT_SILOP_DEV = "yjnotification_dev"
        private const val DATASET = "user_location"
        private const val CORE_LOGGER_TOKEN_PROD = "YOUR_CORE_LOGGER_TOKEN_PROD"
        private const val CORE_LOGGER_TOKEN_DEV = "YOUR_CORE_LOGGER_TOKEN_DEV"
    }
}
