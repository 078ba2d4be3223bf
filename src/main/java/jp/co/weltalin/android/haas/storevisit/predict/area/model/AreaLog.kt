/*
 * Models one area-judgement log entry as a sealed hierarchy whose subclasses differ only by the
 * type tag passed to the base constructor. Each subclass turns itself into JSON with its own
 * lazily created Moshi adapter from OBJECT_MAPPER. fromJson reads the tag first and then picks the
 * subclass.
 */
package jp.co.weltalin.android.haas.storevisit.predict.area.model

import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER

/**
 * エリア判定の成功と失敗を含むログクラス
 */
internal sealed class AreaLog(var type: String?) {
    abstract val time: Long
    abstract val lat: Double
    abstract val lng: Double
    abstract val accuracy: Float
    abstract fun toJson(): String

    companion object {
        /**
         * fromJson compares against these tag strings, so renaming one stops logs saved with the
         * old value from being read back.
         */
        const val TYPE_SUCCESS = "SUCCESS"
        const val TYPE_FAILED_PREDICT = "FAILED_PREDICT"
        const val TYPE_INVALID_ACCURACY = "INVALID_ACCURACY"

        /**
         * by lazy builds each adapter once, on first use, for all instances.
         */
        private val typeAdapter: JsonAdapter<Type> by lazy { OBJECT_MAPPER.adapter<Type>(Type::class.java) }
        private val successAdapter: JsonAdapter<Success> by lazy { OBJECT_MAPPER.adapter<Success>(Success::class.java) }
        private val failedAdapter: JsonAdapter<FailedPredict> by lazy { OBJECT_MAPPER.adapter<FailedPredict>(FailedPredict::class.java) }
        private val invalidAccuracyAdapter: JsonAdapter<InvalidAccuracy> by lazy { OBJECT_MAPPER.adapter<InvalidAccuracy>(InvalidAccuracy::class.java) }

        /**
         * Parses the same string twice: first as Type, only to read its tag, then with the adapter
         * matching that tag. Returns null when the first parse gives null or the tag is missing or
         * matches none of the three constants.
         */
        fun fromJson(json: String): AreaLog? {
            return typeAdapter.fromJson(json)?.let {
                when (it.type) {
                    TYPE_FAILED_PREDICT -> failedAdapter.fromJson(json)
                    TYPE_SUCCESS -> successAdapter.fromJson(json)
                    TYPE_INVALID_ACCURACY -> invalidAccuracyAdapter.fromJson(json)
                    else -> null
                }
            }
        }
    }

    /**
     * Has the shared fields only and a null tag, so it serves as the probe in fromJson rather than
     * as a stored log kind.
     */
    data class Type(
        override val time: Long,
        override val lat: Double,
        override val lng: Double,
        override val accuracy: Float
    ): AreaLog(null) {
        override fun toJson(): String = typeAdapter.toJson(this)
    }

    /**
     * Only this kind carries area results: geoHash is required, while japanMesh may be null.
     */
    data class Success(
        override val time: Long,
        override val lat: Double,
        override val lng: Double,
        override val accuracy: Float,
        val geoHash: String,
        val japanMesh: String?
    ): AreaLog(TYPE_SUCCESS) {
        override fun toJson(): String = successAdapter.toJson(this)
    }

    data class FailedPredict(
        override val time: Long,
        override val lat: Double,
        override val lng: Double,
        override val accuracy: Float
    ): AreaLog(TYPE_FAILED_PREDICT) {
        override fun toJson(): String = failedAdapter.toJson(this)
    }

    data class InvalidAccuracy(
        override val time: Long,
        override val lat: Double,
        override val lng: Double,
        override val accuracy: Float
    ): AreaLog(TYPE_INVALID_ACCURACY) {
        override fun toJson(): String = invalidAccuracyAdapter.toJson(this)
    }
}
