/*
 * Builds and records store-visit prediction results for the polygon method, and fetches the public
 * key from the server. sendData wraps already-encrypted prediction data with a fresh UUID, a
 * timestamp in seconds and device details. It hands the whole record to SVHaasEncipher and passes
 * the resulting strings to the logger as numbered parameters. A send counter kept in the
 * preferences rises by one after each logged record. isExceedSendLimit compares that counter with
 * a fixed ceiling.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data

import android.content.Context
import android.os.Build
import java.util.UUID
import jp.co.weltalin.android.haas.core.logger.LoggerEvent
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.predict.polygon.model.PublicKeyData
import jp.co.weltalin.android.haas.storevisit.svUserAgent
import jp.co.weltalin.storevisit.encipher.SVHaasEncipher
import jp.co.weltalin.storevisit.encipher.entity.DeviceEntity
import jp.co.weltalin.storevisit.encipher.entity.PoiEntity
import jp.co.weltalin.storevisit.encipher.entity.PredictionEntity
import jp.co.weltalin.storevisit.encipher.entity.TrackingDataEntity

internal class NetworkPoiResultDataSource(
    private val logger: LoggerEvent,
    private val preferences: SdkPreferences
) {
    /**
     * 公開鍵を取得
     */
    suspend fun getCertificate(context: Context): PublicKeyData? {
        // Any exception from the request or the await is logged at debug level and turned into
        // null. An unsuccessful HTTP status also gives null, but without a log line.
        return kotlin.runCatching {
            val response = PublicKeyApi.getKeyAsync(
                context.svUserAgent()
            ).await()
            if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
        }.onFailure {
            SdkLog.debug(TAG, "error in getCertificate()", it)
        }.getOrNull()
    }

    /**
     * 送信制限を超えているかどうか
     *
     * @return true:超えている, false:超えていない
     */
    fun isExceedSendLimit(): Boolean {
        // With a ceiling of 288, once 288 sends have been counted the count equals the limit, so
        // every later call returns true.
        return preferences.sendCount >= SEND_COUNT_LIMIT
    }

    /**
     * 送信対象の位置情報から、予測結果を送信
     */
    suspend fun sendData(
        measurementAt: Long,
        encData: EncryptedData,
        source: LocationSource,
        appState: AppState
    ): Boolean {
        val data = PredictionEntity(
            PoiEntity(PREDICT_METHOD, encData.data, encData.keyVersion)
        )
        val trackingData = TrackingDataEntity(
            uuid = UUID.randomUUID().toString(),
            ts = measurementAt / 1000,
            device = DeviceEntity(name = Build.MODEL ?: "", version = Build.VERSION.SDK_INT),
            sdkver = "2.1.1",
            prediction = data
        )
        val logType = source.customLogType(appState)

        return try {
            val encipherList =
                SVHaasEncipher.encipher(trackingData)

            val params = mutableMapOf<String, String>()
            encipherList.forEach { encipherData ->
                params.put("$LOG_EVENT_KEY${encipherList.indexOf(encipherData)}", encipherData)
            }

            // When the encipher produces no strings, no event is logged and the counter is left
            // unchanged, yet the call still reports success.
            if (params.isEmpty()) {
                return true
            }

            logger.doLogEventSV("edge_polygon", trackingData.ts, logType, HashMap(params))

            // The counter is incremented only after the log call returns without throwing, so
            // sends that fail do not use up the limit.
            preferences.sendCount += 1
            true
        } catch (e: Exception) {
            SdkLog.warn(TAG, "request failed.", e)
            false
        }
    }

    companion object {
        private const val TAG = "NetworkPoiResultDataSource"

        private const val LOG_EVENT_KEY = "svdata"

        private const val PREDICT_METHOD = "gps-polygon"
        private const val SEND_COUNT_LIMIT = 288
    }
}
