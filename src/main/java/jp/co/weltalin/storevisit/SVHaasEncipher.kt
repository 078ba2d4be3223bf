/*
 * Converts a TrackingDataEntity to and from a list of string chunks. encipher validates the
 * entity, turns it into JSON with the given or default Moshi adapter, applies gzipBase64 and
 * splits the text into 300-character chunks. decrypt reverses this with concat, ungzipBase64, JSON
 * parsing and validation, so it needs the chunks in the order encipher returned them. Any failure
 * is rethrown as SVEncipherError wrapping the cause.
 */
package jp.co.weltalin.storevisit

import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.storevisit.entity.TrackingDataEntity
import jp.co.weltalin.storevisit.entity.TrackingDataJsonAdapter
import jp.co.weltalin.storevisit.entity.Validator
import jp.co.weltalin.storevisit.extention.concat
import jp.co.weltalin.storevisit.extention.gzipBase64
import jp.co.weltalin.storevisit.extention.ungzipBase64

object SVHaasEncipher {
    fun decrypt(
        input: List<String>,
        trackingDataAdapter: JsonAdapter<TrackingDataEntity>? = null
    ): TrackingDataEntity {
        val result = kotlin.runCatching {
            val data = input.concat().ungzipBase64()
            // If fromJson returns null, the SVEncipherError thrown here is caught by runCatching
            // and wrapped again in another SVEncipherError.
            val trackingData = (trackingDataAdapter
                ?: TrackingDataJsonAdapter.getTrackingDataAdapter()).fromJson(data)
                ?: throw SVEncipherError()
            Validator.validate(trackingData)
            trackingData
        }
        result.exceptionOrNull()?.also { throw SVEncipherError(it) }
        return result.getOrNull() ?: throw SVEncipherError()
    }

    fun encipher(
        input: TrackingDataEntity,
        trackingDataAdapter: JsonAdapter<TrackingDataEntity>? = null
    ): List<String> {
        val result = kotlin.runCatching {
            Validator.validate(input)
            val data = (trackingDataAdapter
                ?: TrackingDataJsonAdapter.getTrackingDataAdapter()).toJson(input).gzipBase64()
            // split the encoded payload into chunks of 300 characters
            (0 until (data.length + 299) / 300).map {
                // For 650 characters, (650 + 299) / 300 = 3 chunks: 0 until 300, 300 until 600,
                // and 600 until 650, where coerceAtMost shortens the last one. Empty data gives an
                // empty list.
                data.slice(it * 300 until ((it + 1) * 300).coerceAtMost(data.length))
            }
        }
        result.exceptionOrNull()?.also { throw SVEncipherError(it) }
        return result.getOrNull() ?: throw SVEncipherError()
    }
}
