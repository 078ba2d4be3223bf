/*
 * Models location-prediction log entries as a sealed family in which each subclass passes a fixed
 * type string to the base constructor and encodes itself to JSON with a Moshi adapter from
 * OBJECT_MAPPER. Decoding runs in two passes. The stripped-down Type class reads only the type
 * tag, and that tag then picks the concrete adapter that decodes the same string again. The
 * adapters live in the companion, are created lazily, and are shared by every instance.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

import com.squareup.moshi.JsonAdapter
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER

/**
 * Each subclass fixes this tag to one of the TYPE_ constants, and fromJson dispatches on it, so a
 * new subclass needs both a new constant and a new branch there.
 */
sealed class PolygonLog(var type: String?) {
    abstract val time: Long

    abstract fun toJson(): String

    data class Store(override val time: Long, val gid: String, val accuracy: Double) :
        PolygonLog(TYPE_STORE) {
        override fun toJson(): String = storeAdapter.toJson(this)
    }

    data class FailedPredict(override val time: Long) :
        PolygonLog(TYPE_FAILED_PREDICT) {
        override fun toJson(): String = failedPredictAdapter.toJson(this)
    }

    data class FailedPredictNoStore(override val time: Long) :
        PolygonLog(TYPE_FAILED_PREDICT_NO_STORE) {
        override fun toJson(): String = failedPredictNoStoreAdapter.toJson(this)
    }

    /**
     * Coordinates are held as strings, so the adapter writes them as JSON strings rather than
     * numbers.
     */
    data class NotFoundPolygon(override val time: Long, val lat: String, val lon: String) :
        PolygonLog(TYPE_NOT_FOUND_POLYGON) {
        override fun toJson(): String = notFoundPolygonAdapter.toJson(this)
    }

    data class Moving(override val time: Long, val accuracy: Float) :
        PolygonLog(TYPE_MOVING) {
        override fun toJson(): String = movingAdapter.toJson(this)
    }

    data class Myspot(override val time: Long) :
        PolygonLog(TYPE_MYSPOT) {
        override fun toJson(): String = myspotAdapter.toJson(this)
    }

    // Only used to read the "type" field before picking the concrete adapter.
    data class Type(override val time: Long) : PolygonLog(null) {
        override fun toJson(): String = typeAdapter.toJson(this)
    }

    companion object {

        const val TYPE_STORE = "Store"
        const val TYPE_FAILED_PREDICT = "FailedPredict"
        const val TYPE_FAILED_PREDICT_NO_STORE = "FailedPredictNoStore"
        const val TYPE_NOT_FOUND_POLYGON = "NotFoundPolygon"
        const val TYPE_MOVING = "Moving"
        const val TYPE_MYSPOT = "Myspot"

        /**
         * Each lazy adapter is built once, on first use, with synchronized initialization by
         * default, and later toJson and fromJson calls reuse it.
         */
        private val typeAdapter: JsonAdapter<Type> by lazy { OBJECT_MAPPER.adapter(Type::class.java) }
        private val storeAdapter: JsonAdapter<Store> by lazy { OBJECT_MAPPER.adapter(Store::class.java) }
        private val failedPredictAdapter: JsonAdapter<FailedPredict> by lazy { OBJECT_MAPPER.adapter(FailedPredict::class.java) }
        private val failedPredictNoStoreAdapter: JsonAdapter<FailedPredictNoStore> by lazy { OBJECT_MAPPER.adapter(FailedPredictNoStore::class.java) }
        private val notFoundPolygonAdapter: JsonAdapter<NotFoundPolygon> by lazy { OBJECT_MAPPER.adapter(NotFoundPolygon::class.java) }
        private val movingAdapter: JsonAdapter<Moving> by lazy { OBJECT_MAPPER.adapter(Moving::class.java) }
        private val myspotAdapter: JsonAdapter<Myspot> by lazy { OBJECT_MAPPER.adapter(Myspot::class.java) }

        // Reads the type first, then decodes the whole JSON with the matching adapter.
        fun fromJson(json: String): PolygonLog? {
            // If the first pass returns null, or a tag that matches no constant, the when yields
            // null and the safe call skips the second pass. For example, a payload tagged Moving
            // is decoded twice and ends as a Moving holding its time and accuracy.
            return when (typeAdapter.fromJson(json)?.type) {
                TYPE_STORE -> storeAdapter
                TYPE_FAILED_PREDICT -> failedPredictAdapter
                TYPE_FAILED_PREDICT_NO_STORE -> failedPredictNoStoreAdapter
                TYPE_NOT_FOUND_POLYGON -> notFoundPolygonAdapter
                TYPE_MOVING -> movingAdapter
                TYPE_MYSPOT -> myspotAdapter
                else -> null
            }?.fromJson(json)
        }
    }
}
